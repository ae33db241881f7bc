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
    // An entry of an archive (jar://ARCHIVE!/ENTRY): read-only, its text in memory.
    int bang = url.indexOf("!/");
    if (url.startsWith("jar://") && bang > 0) {
      try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(url.substring("jar://".length(), bang))) {
        java.util.zip.ZipEntry entry = zip.getEntry(url.substring(bang + 2));
        if (entry == null) return null;
        String text = new String(zip.getInputStream(entry).readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        return new com.intellij.testFramework.LightVirtualFile(Path.of(entry.getName()).getFileName().toString(), text);
      }
      catch (java.io.IOException e) {
        return null;
      }
    }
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
