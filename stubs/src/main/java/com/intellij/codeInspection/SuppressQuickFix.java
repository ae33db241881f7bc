// Stand-in for the host platform's SuppressQuickFix: a fix that suppresses an inspection at an element.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public interface SuppressQuickFix extends LocalQuickFix {
  SuppressQuickFix[] EMPTY_ARRAY = new SuppressQuickFix[0];

  boolean isAvailable(com.intellij.openapi.project.Project project, PsiElement context);
}
