// Stand-in for the host platform's PsiBinaryFile: the PSI of a file with binary content (an image), without a tree.
package com.intellij.psi;

public interface PsiBinaryFile extends PsiFile {
}
