// Stand-in for the host platform's VFileDeleteEvent: a file or folder is deleted.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileDeleteEvent extends VFileEvent {
  private final VirtualFile file;
  private final String path;

  public VFileDeleteEvent(Object requestor, VirtualFile file, boolean fromRefresh) {
    super(requestor, fromRefresh);
    this.file = file;
    this.path = file.getPath();
  }

  @Override
  public String getPath() {
    return path;
  }

  @Override
  public VirtualFile getFile() {
    return file;
  }

  @Override
  public String toString() {
    return "deleted: " + path;
  }
}
