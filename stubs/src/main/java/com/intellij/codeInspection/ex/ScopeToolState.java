// Stand-in for the host platform's ScopeToolState: an inspection's state in the current profile.
package com.intellij.codeInspection.ex;

public class ScopeToolState {
  private final InspectionToolWrapper tool;

  public ScopeToolState(InspectionToolWrapper tool) {
    this.tool = tool;
  }

  public InspectionToolWrapper getTool() {
    return tool;
  }

  public boolean isEnabled() {
    return tool.isEnabledByDefault();
  }
}
