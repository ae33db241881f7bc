// Stand-in for the host platform's SmartPsiFileRange: a pointer to a range of a file's text.
package com.intellij.psi;

public interface SmartPsiFileRange extends SmartPsiElementPointer<PsiFile> {
}
