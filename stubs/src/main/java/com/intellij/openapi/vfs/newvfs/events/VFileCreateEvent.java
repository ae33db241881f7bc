// Stand-in for the host platform's VFileCreateEvent: a file or folder was created in a folder.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

/**
 * getFile looks the child up again on each call, while the platform's event caches the created
 * file.
 */
public class VFileCreateEvent extends VFileEvent {
  private final VirtualFile parent;
  private final String childName;
  private final boolean directory;

  public VFileCreateEvent(Object requestor, VirtualFile parent, String childName, boolean directory, boolean fromRefresh) {
    super(requestor, fromRefresh);
    this.parent = parent;
    this.childName = childName;
    this.directory = directory;
  }

  public VirtualFile getParent() {
    return parent;
  }

  public String getChildName() {
    return childName;
  }

  public boolean isDirectory() {
    return directory;
  }

  @Override
  public String getPath() {
    String parentPath = parent.getPath();
    return parentPath.endsWith("/") ? parentPath + childName : parentPath + "/" + childName;
  }

  @Override
  public VirtualFile getFile() {
    return parent.findChild(childName);
  }

  @Override
  public String toString() {
    return "created: " + getPath();
  }
}
