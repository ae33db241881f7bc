// Stand-in for the host platform's CommonRefactoringUtil: checks that elements a refactoring changes are writable.
package com.intellij.refactoring.util;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Collection;

public final class CommonRefactoringUtil {
  private CommonRefactoringUtil() {
  }

  public static boolean checkReadOnlyStatus(Project project, Collection<? extends PsiElement> elements, boolean notifyOnFail) {
    for (PsiElement element : elements) {
      if (!element.isWritable()) {
        if (notifyOnFail) System.err.println("[refactoring] read-only: " + element);
        return false;
      }
    }
    return true;
  }
}
