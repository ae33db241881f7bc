// Stand-in for the host platform's PsiFile: the root of a file's syntax tree.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiFileSystemItem {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  /** The file in the file system, or null for a file made from text. */
  @Override
  VirtualFile getVirtualFile();

  PsiDirectory getContainingDirectory();

  PsiDirectory getParent();

  long getModificationStamp();

  /** For a copy: the file it was copied from; this file otherwise. */
  PsiFile getOriginalFile();

  FileType getFileType();

  FileViewProvider getViewProvider();

  PsiFile[] getPsiRoots();
}
