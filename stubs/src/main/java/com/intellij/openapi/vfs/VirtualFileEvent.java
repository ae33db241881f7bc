// Stand-in for the host platform's VirtualFileEvent: a change to one file, as a VirtualFileListener receives it.
package com.intellij.openapi.vfs;

import java.util.EventObject;

public class VirtualFileEvent extends EventObject {
  private final Object requestor;
  private final VirtualFile file;
  private final VirtualFile parent;

  public VirtualFileEvent(Object requestor, VirtualFile file, VirtualFile parent) {
    super(file);
    this.requestor = requestor;
    this.file = file;
    this.parent = parent;
  }

  public VirtualFile getFile() {
    return file;
  }

  public VirtualFile getParent() {
    return parent;
  }

  public String getFileName() {
    return file.getName();
  }

  public Object getRequestor() {
    return requestor;
  }
}
