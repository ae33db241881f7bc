// Stand-in for the host platform's PsiPlainTextFile: the PSI of a text file without structure.
package com.intellij.psi;

public interface PsiPlainTextFile extends PsiFile {
}
