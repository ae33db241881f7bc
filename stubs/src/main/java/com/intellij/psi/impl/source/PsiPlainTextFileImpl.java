// Stand-in for the host platform's PsiPlainTextFileImpl: the PSI of a text file of no known language, one text leaf.
package com.intellij.psi.impl.source;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiPlainTextFile;

public class PsiPlainTextFileImpl extends PsiFileImpl implements PsiPlainTextFile {
  public PsiPlainTextFileImpl(FileViewProvider viewProvider) {
    super(viewProvider);
  }
}
