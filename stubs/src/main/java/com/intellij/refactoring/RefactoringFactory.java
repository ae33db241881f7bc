// Stand-in for the host platform's RefactoringFactory: creates refactorings.
package com.intellij.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class RefactoringFactory {
  private static final RefactoringFactory INSTANCE = new RefactoringFactory();

  public static RefactoringFactory getInstance(Project project) {
    return INSTANCE;
  }

  public RenameRefactoring createRename(PsiElement element, String newName) {
    return new RenameRefactoring(element, newName);
  }

  /**
   * Both search flags are ignored; the rename runs as without them.
   */
  public RenameRefactoring createRename(PsiElement element, String newName, boolean searchInComments, boolean searchInNonJavaFiles) {
    return new RenameRefactoring(element, newName);
  }
}
