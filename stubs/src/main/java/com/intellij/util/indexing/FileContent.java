// Stand-in for the host platform's FileContent: a file as an indexer reads it (bytes, text, PSI).
package com.intellij.util.indexing;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public interface FileContent {
  VirtualFile getFile();

  String getFileName();

  FileType getFileType();

  byte[] getContent();

  CharSequence getContentAsText();

  Project getProject();

  PsiFile getPsiFile();
}
