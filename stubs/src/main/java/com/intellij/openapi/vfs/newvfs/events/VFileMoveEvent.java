// Stand-in for the host platform's VFileMoveEvent: a file or folder moves to another folder.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileMoveEvent extends VFileEvent {
  private final VirtualFile file;
  private final VirtualFile oldParent;
  private final VirtualFile newParent;
  private final String oldPath;

  public VFileMoveEvent(Object requestor, VirtualFile file, VirtualFile newParent) {
    super(requestor, false);
    this.file = file;
    this.oldParent = file.getParent();
    this.newParent = newParent;
    this.oldPath = file.getPath();
  }

  public VirtualFile getOldParent() {
    return oldParent;
  }

  public VirtualFile getNewParent() {
    return newParent;
  }

  public String getOldPath() {
    return oldPath;
  }

  public String getNewPath() {
    String parentPath = newParent.getPath();
    return (parentPath.endsWith("/") ? parentPath : parentPath + "/") + file.getName();
  }

  @Override
  public String getPath() {
    return oldPath;
  }

  @Override
  public VirtualFile getFile() {
    return file;
  }

  /**
   * This stub builds its own text; the platform's event text uses a different, bracketed VfsEvent
   * form.
   */
  @Override
  public String toString() {
    return "moved: " + oldPath + " -> " + getNewPath();
  }
}
