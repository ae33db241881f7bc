// Stand-in for the host platform's LookupListener: told which item of a lookup was chosen.
package com.intellij.codeInsight.lookup;

public interface LookupListener {
  default void itemSelected(LookupEvent event) {
  }

  default void lookupCanceled(LookupEvent event) {
  }
}
