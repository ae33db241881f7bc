// Stand-in for the host platform's ContentEntry: one content folder of a module.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public final class ContentEntry {
  private final VirtualFile file;

  ContentEntry(VirtualFile file) {
    this.file = file;
  }

  public VirtualFile getFile() {
    return file;
  }
}
