// Stand-in for the host platform's VirtualFileWrapper: a local file that may not exist yet (e.g. chosen in a save dialog).
package com.intellij.openapi.vfs;

import java.io.File;

public class VirtualFileWrapper {
  private final File file;

  public VirtualFileWrapper(File file) {
    this.file = file;
  }

  public File getFile() {
    return file;
  }

  public VirtualFile getVirtualFile() {
    return LocalFileSystem.getInstance().refreshAndFindFileByNioFile(file.toPath());
  }
}
