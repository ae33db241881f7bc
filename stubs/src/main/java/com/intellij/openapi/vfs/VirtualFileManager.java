// Stand-in for the host platform's VirtualFileManager: finds files by URL or path and carries the file-change topic.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.util.messages.Topic;

import java.nio.file.Path;

public class VirtualFileManager {
  public static final Topic<BulkFileListener> VFS_CHANGES = new Topic<>("file changes", BulkFileListener.class);
  private static final VirtualFileManager INSTANCE = new VirtualFileManager();

  public static VirtualFileManager getInstance() {
    return INSTANCE;
  }

  /** Finds a local file by a {@code file://} URL (or a plain path). */
  public VirtualFile findFileByUrl(String url) {
    String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
    return LocalFileSystem.getInstance().findFileByPath(path);
  }

  public VirtualFile refreshAndFindFileByUrl(String url) {
    return findFileByUrl(url);
  }

  public VirtualFile findFileByNioPath(Path path) {
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  public VirtualFile refreshAndFindFileByNioPath(Path path) {
    return findFileByNioPath(path);
  }

  /** Files are read from the disk on each request, so a refresh has nothing to bring up to date. */
  public void syncRefresh() {
  }

  public void asyncRefresh() {
  }

  public void refreshWithoutFileWatcher(boolean asynchronous) {
  }
}
