// Stand-in for the host platform's PsiBinaryFileImpl: the PSI of a binary file (an image); it has no tree.
package com.intellij.psi.impl.source;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiBinaryFile;

public class PsiBinaryFileImpl extends PsiFileImpl implements PsiBinaryFile {
  public PsiBinaryFileImpl(FileViewProvider viewProvider) {
    super(viewProvider);
  }

  @Override
  protected void parseContent(String text) {
  }
}
