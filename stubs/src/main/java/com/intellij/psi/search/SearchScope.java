// Stand-in for the host platform's SearchScope: where a search looks.
package com.intellij.psi.search;

public abstract class SearchScope {
  public String getDisplayName() {
    return getClass().getSimpleName();
  }
}
