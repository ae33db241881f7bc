// Stand-in for the host platform's InspectionToolWrapper: one registered inspection with its registration's names.
package com.intellij.codeInspection.ex;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.InspectionProfileEntry;

public class InspectionToolWrapper {
  private final InspectionProfileEntry tool;

  public InspectionToolWrapper(InspectionProfileEntry tool) {
    this.tool = tool;
  }

  public InspectionProfileEntry getTool() {
    return tool;
  }

  public String getShortName() {
    // Asks the tool itself, where the platform reads the registration without creating the tool.
    return tool.getShortName();
  }

  public String getDisplayName() {
    return tool.getDisplayName();
  }

  public String getGroupDisplayName() {
    return tool.getGroupDisplayName();
  }

  public String[] getGroupPath() {
    return tool.getGroupPath();
  }

  public boolean isEnabledByDefault() {
    return tool.isEnabledByDefault();
  }

  public HighlightDisplayLevel getDefaultLevel() {
    return tool.getDefaultLevel();
  }

  public String loadDescription() {
    return tool.loadDescription();
  }
}
