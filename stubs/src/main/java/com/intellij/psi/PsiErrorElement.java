// Stand-in for the host platform's PsiErrorElement: marks where a parser found a syntax error, and says what it was.
package com.intellij.psi;

public interface PsiErrorElement extends PsiElement {
  String getErrorDescription();
}
