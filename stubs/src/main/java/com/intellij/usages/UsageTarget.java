// Stand-in for the host platform's UsageTarget: what a usage view shows the usages of.
package com.intellij.usages;

import com.intellij.pom.Navigatable;

public interface UsageTarget extends Navigatable {
  UsageTarget[] EMPTY_ARRAY = new UsageTarget[0];

  String getName();
}
