// Stand-in for the host platform's OptPane: the options of an inspection as a list of controls bound to its fields.
package com.intellij.codeInspection.options;

import java.util.List;

public final class OptPane {
  public static final OptPane EMPTY = new OptPane(List.of());

  private final List<OptComponent> components;

  public OptPane(List<OptComponent> components) {
    this.components = components;
  }

  public List<OptComponent> getComponents() {
    return components;
  }

  public static OptPane pane(OptComponent... components) {
    return new OptPane(List.of(components));
  }

  public static OptComponent number(String bindId, String label, int minValue, int maxValue) {
    return new OptComponent("number " + minValue + ".." + maxValue, bindId, label);
  }

  public static OptComponent stringList(String bindId, String label, StringValidator validator) {
    return new OptComponent("string list", bindId, label);
  }
}
