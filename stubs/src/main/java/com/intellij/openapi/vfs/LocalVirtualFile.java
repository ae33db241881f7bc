// Part of the stand-in for the host platform's LocalFileSystem: a VirtualFile over one java.nio path; changes made
// through it are reported to the file listeners.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

final class LocalVirtualFile extends VirtualFile {
  private Path path;
  /** Raised on each change made through this object, so that readers can tell content changed. */
  private volatile long modificationStamp = 1;

  LocalVirtualFile(Path path) {
    this.path = path;
  }

  Path path() {
    return path;
  }

  @Override
  public String getName() {
    Path name = path.getFileName();
    return name == null ? path.toString().replace('\\', '/') : name.toString();
  }

  @Override
  public String getPath() {
    String result = path.toString().replace('\\', '/');
    return result.isEmpty() ? "/" : result;
  }

  @Override
  public String getUrl() {
    return "file://" + getPath();
  }

  @Override
  public VirtualFile getParent() {
    Path parent = path.getParent();
    return parent == null ? null : LocalFileSystem.getInstance().fileFor(parent);
  }

  @Override
  public VirtualFile[] getChildren() {
    if (!Files.isDirectory(path)) return EMPTY_ARRAY;
    try (Stream<Path> list = Files.list(path)) {
      return list.sorted(Comparator.comparing(p -> p.getFileName().toString()))
        .map(p -> LocalFileSystem.getInstance().fileFor(p))
        .toArray(VirtualFile[]::new);
    }
    catch (IOException e) {
      return EMPTY_ARRAY;
    }
  }

  @Override
  public VirtualFile findChild(String name) {
    if (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains("/")) return super.findChild(name);
    Path child = path.resolve(name);
    return Files.exists(child, LinkOption.NOFOLLOW_LINKS) || Files.exists(child) ? LocalFileSystem.getInstance().fileFor(child) : null;
  }

  @Override
  public boolean isDirectory() {
    return Files.isDirectory(path);
  }

  @Override
  public boolean isValid() {
    // This stub checks the disk at each call, so a file removed outside it turns invalid at once;
    // in the platform a virtual file stays valid until its file system learns of the deletion.
    return Files.exists(path);
  }

  @Override
  public boolean isWritable() {
    return Files.isWritable(path);
  }

  @Override
  public boolean isInLocalFileSystem() {
    return true;
  }

  @Override
  public byte[] contentsToByteArray() throws IOException {
    return Files.readAllBytes(path);
  }

  @Override
  public long getTimeStamp() {
    try {
      return Files.getLastModifiedTime(path).toMillis();
    }
    catch (IOException e) {
      return 0;
    }
  }

  @Override
  public long getLength() {
    try {
      return Files.isDirectory(path) ? 0 : Files.size(path);
    }
    catch (IOException e) {
      return 0;
    }
  }

  @Override
  public long getModificationStamp() {
    // This stub adds the disk time stamp, so an edit made outside it changes the stamp at once;
    // the platform's stamp changes only when its file system records a change.
    return modificationStamp + getTimeStamp();
  }

  @Override
  public Path toNioPath() {
    return path;
  }

  @Override
  public VirtualFileSystem getFileSystem() {
    return LocalFileSystem.getInstance();
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return Files.newInputStream(path);
  }

  /** The bytes written go to the file when the stream is closed, and listeners hear of the change. */
  @Override
  public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) {
    // This stub ignores newModificationStamp and newTimeStamp; the platform applies them to the
    // file after the write unless they are -1.
    return new ByteArrayOutputStream() {
      @Override
      public void close() throws IOException {
        writeContent(requestor, toByteArray());
      }
    };
  }

  @Override
  protected void writeContent(Object requestor, byte[] content) throws IOException {
    Files.write(path, content);
    modificationStamp++;
    VfsEvents.fire(new VFileContentChangeEvent(requestor, this, false));
  }

  /** Files are read from the disk on each request, so there is nothing to bring up to date. */
  @Override
  public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
    // Unlike the platform's refresh, this one fires no events for changes made on disk outside
    // these objects, and postRunnable runs at once on the calling thread even when asynchronous is
    // true.
    if (postRunnable != null) postRunnable.run();
  }

  @Override
  public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
    Path child = path.resolve(name);
    if (Files.exists(child)) throw new IOException("Already exists: " + child);
    Files.createDirectories(child);
    LocalVirtualFile file = LocalFileSystem.getInstance().fileFor(child);
    VfsEvents.fire(new VFileCreateEvent(requestor, this, name, true, false));
    return file;
  }

  @Override
  public VirtualFile createChildData(Object requestor, String name) throws IOException {
    Path child = path.resolve(name);
    if (Files.exists(child)) throw new IOException("Already exists: " + child);
    Files.createFile(child);
    LocalVirtualFile file = LocalFileSystem.getInstance().fileFor(child);
    VfsEvents.fire(new VFileCreateEvent(requestor, this, name, false, false));
    return file;
  }

  @Override
  public void delete(Object requestor) throws IOException {
    VFileDeleteEvent event = new VFileDeleteEvent(requestor, this, false);
    VfsEvents.fireBefore(event);
    if (Files.isDirectory(path)) {
      try (Stream<Path> walk = Files.walk(path)) {
        for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
      }
      catch (UncheckedIOException e) {
        throw e.getCause();
      }
    }
    else {
      Files.deleteIfExists(path);
    }
    VfsEvents.fireAfter(event);
  }

  @Override
  public void rename(Object requestor, String newName) throws IOException {
    String oldName = getName();
    if (oldName.equals(newName)) return;
    VFilePropertyChangeEvent event = new VFilePropertyChangeEvent(requestor, this, PROP_NAME, oldName, newName, false);
    VfsEvents.fireBefore(event);
    relocate(path.resolveSibling(newName));
    VfsEvents.fireAfter(event);
  }

  @Override
  public void move(Object requestor, VirtualFile newParent) throws IOException {
    VFileMoveEvent event = new VFileMoveEvent(requestor, this, newParent);
    VfsEvents.fireBefore(event);
    relocate(newParent.toNioPath().resolve(getName()));
    VfsEvents.fireAfter(event);
  }

  /** Moves the file on disk and keeps this object (and those of the files below it) pointing at it. */
  private void relocate(Path target) throws IOException {
    if (Files.exists(target)) throw new IOException("Already exists: " + target);
    Path old = path;
    Files.move(old, target, StandardCopyOption.ATOMIC_MOVE);
    LocalFileSystem.getInstance().moved(old, target);
    modificationStamp++;
  }

  void setPath(Path path) {
    this.path = path;
  }
}
