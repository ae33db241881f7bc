// Stand-in for the host platform's UsageType: the kind a usage is grouped under.
package com.intellij.usages.impl.rules;

import java.util.function.Supplier;

public class UsageType {
  private final Supplier<String> name;

  public UsageType(Supplier<String> name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name.get();
  }
}
