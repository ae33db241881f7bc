// Stand-in for the host platform's QuickFix: a named fix applied to what a problem descriptor points at.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

public interface QuickFix<D> {
  default String getName() {
    return getFamilyName();
  }

  String getFamilyName();

  void applyFix(Project project, D descriptor);
}
