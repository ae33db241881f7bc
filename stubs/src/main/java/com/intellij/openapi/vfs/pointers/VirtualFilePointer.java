// Stand-in for the host platform's VirtualFilePointer: a reference to a file by its URL that finds the file anew on each request.
package com.intellij.openapi.vfs.pointers;

import com.intellij.openapi.vfs.VirtualFile;

public interface VirtualFilePointer {
  /** The file, or null when nothing is at the URL now. */
  VirtualFile getFile();

  String getUrl();

  String getFileName();

  String getPresentableUrl();

  boolean isValid();
}
