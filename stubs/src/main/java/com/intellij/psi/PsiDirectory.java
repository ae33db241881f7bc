// Stand-in for the host platform's PsiDirectory: the PSI of a folder.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiDirectory extends PsiFileSystemItem {
  PsiDirectory[] EMPTY_ARRAY = new PsiDirectory[0];

  @Override
  VirtualFile getVirtualFile();

  PsiDirectory getParentDirectory();

  PsiDirectory getParent();

  PsiDirectory[] getSubdirectories();

  PsiFile[] getFiles();

  PsiDirectory findSubdirectory(String name);

  PsiFile findFile(String name);

  PsiDirectory createSubdirectory(String name);

  PsiFile createFile(String name);

  /** A new file of the name with the text of the given file. */
  PsiFile copyFileFrom(String newName, PsiFile originalFile);
}
