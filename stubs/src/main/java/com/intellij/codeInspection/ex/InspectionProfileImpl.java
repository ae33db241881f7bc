// Stand-in for the host platform's inspection profile: the registered inspections at their default levels.
package com.intellij.codeInspection.ex;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class InspectionProfileImpl {
  public List<ScopeToolState> getAllTools() {
    List<ScopeToolState> states = new ArrayList<>();
    for (InspectionToolWrapper tool : InspectionToolRegistrar.getInstance().createTools()) states.add(new ScopeToolState(tool));
    return states;
  }

  public InspectionToolWrapper getInspectionTool(String shortName, PsiElement element) {
    // Creates new instances of all registered tools on each call and ignores the element's scope,
    // unlike the platform's profile.
    for (InspectionToolWrapper tool : InspectionToolRegistrar.getInstance().createTools()) {
      if (tool.getShortName().equals(shortName)) return tool;
    }
    return null;
  }

  public HighlightDisplayLevel getErrorLevel(HighlightDisplayKey key, PsiElement element) {
    InspectionToolWrapper tool = getInspectionTool(key.getShortName(), element);
    return tool != null ? tool.getDefaultLevel() : HighlightDisplayLevel.WARNING;
  }
}
