// Stand-in for the host platform's VFileEvent: one change in the file system, as bulk file listeners receive it.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class VFileEvent {
  private final Object requestor;
  private final boolean fromRefresh;

  protected VFileEvent(Object requestor, boolean fromRefresh) {
    this.requestor = requestor;
    this.fromRefresh = fromRefresh;
  }

  public Object getRequestor() {
    return requestor;
  }

  public boolean isFromRefresh() {
    return fromRefresh;
  }

  /** The path the change concerns (for a move or rename: the path before it), with '/' separators. */
  public abstract String getPath();

  public abstract VirtualFile getFile();
}
