// Stand-in for the host platform's CopyHandler: shows a copied element in the project view (no project view here).
package com.intellij.refactoring.copy;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public final class CopyHandler {
  private CopyHandler() {
  }

  public static void updateSelectionInActiveProjectView(PsiElement newElement, Project project, boolean selectInActivePanel) {
  }
}
