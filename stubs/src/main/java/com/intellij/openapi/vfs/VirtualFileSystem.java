// Stand-in for the host platform's VirtualFileSystem: a file system the host reads files from (local disk, memory).
package com.intellij.openapi.vfs;

public abstract class VirtualFileSystem {
  public abstract String getProtocol();

  public abstract VirtualFile findFileByPath(String path);

  public void refresh(boolean asynchronous) {
  }
}
