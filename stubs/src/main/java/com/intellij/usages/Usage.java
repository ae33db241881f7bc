// Stand-in for the host platform's usages.Usage: a usage shown in a usage view.
package com.intellij.usages;

import com.intellij.pom.Navigatable;

public interface Usage extends Navigatable {
  boolean isValid();
}
