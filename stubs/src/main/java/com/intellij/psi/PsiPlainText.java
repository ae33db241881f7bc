// Stand-in for the host platform's PsiPlainText: the text of a plain-text file.
package com.intellij.psi;

public interface PsiPlainText extends PsiElement {
}
