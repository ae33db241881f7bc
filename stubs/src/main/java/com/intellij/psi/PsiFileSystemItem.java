// Stand-in for the host platform's PsiFileSystemItem: the PSI of a file or a folder.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFileSystemItem extends PsiElement {
  String getName();

  VirtualFile getVirtualFile();

  boolean isDirectory();
}
