// Stand-in for the host platform's PsiFileSystemItem: the PSI of a file or a folder.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFileSystemItem extends PsiElement {
  String getName();

  VirtualFile getVirtualFile();

  boolean isDirectory();

  /** Renames the file or folder on disk; the PSI is found again through its virtual file. */
  default PsiElement setName(String name) {
    try {
      getVirtualFile().rename(this, name);
    } catch (java.io.IOException e) {
      throw new com.intellij.util.IncorrectOperationException(e.getMessage());
    }
    return this;
  }
}
