// Stand-in for the host platform's CopyFilesOrDirectoriesHandler: finishes files added by a copy (nothing to finish here:
// no formatting or indexing runs on added files).
package com.intellij.refactoring.copy;

import com.intellij.psi.PsiFile;

import java.util.List;

public final class CopyFilesOrDirectoriesHandler {
  private CopyFilesOrDirectoriesHandler() {
  }

  public static void updateAddedFiles(List<? extends PsiFile> files) {
  }
}
