// Stand-in for the host platform's ProblemDescriptor: one problem an inspection reported (element, range, message, fixes).
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface ProblemDescriptor {
  ProblemDescriptor[] EMPTY_ARRAY = new ProblemDescriptor[0];

  PsiElement getPsiElement();

  PsiElement getStartElement();

  PsiElement getEndElement();

  /** The range inside the element, or null for the whole element. */
  TextRange getTextRangeInElement();

  String getDescriptionTemplate();

  ProblemHighlightType getHighlightType();

  LocalQuickFix[] getFixes();

  boolean isOnTheFly();

  /** Offsets of the problem in its file. */
  TextRange getTextRange();
}
