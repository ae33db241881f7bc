// Stand-in for the host platform's RenameDialog: asks for a new name and renames (performRename renames directly).
package com.intellij.refactoring.rename;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringFactory;

public class RenameDialog {
  private final Project project;
  private final PsiElement element;

  public RenameDialog(Project project, PsiElement element, PsiElement nameSuggestionContext) {
    this.project = project;
    this.element = element;
  }

  public void performRename(String newName) {
    RefactoringFactory.getInstance(project).createRename(element, newName).run();
  }
}
