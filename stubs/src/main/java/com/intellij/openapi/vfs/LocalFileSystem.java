// Stand-in for the host platform's LocalFileSystem: the files of the local disk, read and written through java.nio.
package com.intellij.openapi.vfs;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "file";
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();

  /** One VirtualFile object per path, so that user data and identity hold as callers expect. */
  private final Map<Path, LocalVirtualFile> files = new ConcurrentHashMap<>();

  public static LocalFileSystem getInstance() {
    return INSTANCE;
  }

  @Override
  public String getProtocol() {
    return PROTOCOL;
  }

  /** The file object for an absolute normalized path, whether or not it exists now. */
  LocalVirtualFile fileFor(Path path) {
    return files.computeIfAbsent(path, LocalVirtualFile::new);
  }

  /** After a rename or move on disk: the objects of the moved file and of the files below it take the new paths. */
  void moved(Path from, Path to) {
    for (Path old : java.util.List.copyOf(files.keySet())) {
      if (!old.startsWith(from)) continue;
      LocalVirtualFile file = files.remove(old);
      Path now = to.resolve(from.relativize(old));
      file.setPath(now);
      files.put(now, file);
    }
  }

  public VirtualFile findFileByNioFile(Path path) {
    if (path == null) return null;
    Path absolute = path.toAbsolutePath().normalize();
    return Files.exists(absolute) ? fileFor(absolute) : null;
  }

  @Override
  public VirtualFile findFileByPath(String path) {
    if (path == null || path.isEmpty()) return null;
    try {
      return findFileByNioFile(Paths.get(path));
    }
    catch (java.nio.file.InvalidPathException e) {
      return null;
    }
  }

  public VirtualFile findFileByIoFile(File file) {
    return file == null ? null : findFileByNioFile(file.toPath());
  }

  public VirtualFile refreshAndFindFileByNioFile(Path path) {
    return findFileByNioFile(path);
  }

  public VirtualFile refreshAndFindFileByPath(String path) {
    return findFileByPath(path);
  }

  public VirtualFile refreshAndFindFileByIoFile(File file) {
    return findFileByIoFile(file);
  }

  public VirtualFile findFileByPathIfCached(String path) {
    return findFileByPath(path);
  }

  /** Files are read from the disk on each request, so there is nothing to bring up to date. */
  @Override
  public void refresh(boolean asynchronous) {
  }

  public void refreshFiles(Iterable<? extends VirtualFile> files) {
  }

  public void refreshFiles(Iterable<? extends VirtualFile> files, boolean async, boolean recursive, Runnable onFinish) {
    if (onFinish != null) onFinish.run();
  }

  public void addVirtualFileListener(VirtualFileListener listener) {
    VfsEvents.addListener(listener);
  }

  public void addVirtualFileListener(VirtualFileListener listener, Disposable parentDisposable) {
    VfsEvents.addListener(listener);
    Disposer.register(parentDisposable, () -> VfsEvents.removeListener(listener));
  }

  public void removeVirtualFileListener(VirtualFileListener listener) {
    VfsEvents.removeListener(listener);
  }
}
