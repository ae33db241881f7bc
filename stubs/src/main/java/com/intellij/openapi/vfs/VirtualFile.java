// Stand-in for the host platform's VirtualFile: a file or folder seen through the host's file system layer.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public abstract class VirtualFile extends UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];
  /** The property named in events about a rename. */
  public static final String PROP_NAME = "name";

  public abstract String getName();

  /** The path with '/' separators. */
  public abstract String getPath();

  public abstract VirtualFile getParent();

  public abstract VirtualFile[] getChildren();

  public abstract boolean isDirectory();

  public abstract boolean isValid();

  public abstract boolean isWritable();

  public abstract byte[] contentsToByteArray() throws IOException;

  /** Nothing is cached here, so the flag changes nothing. */
  public byte[] contentsToByteArray(boolean cacheContent) throws IOException {
    return contentsToByteArray();
  }

  public abstract long getTimeStamp();

  public abstract long getLength();

  public abstract VirtualFileSystem getFileSystem();

  public abstract InputStream getInputStream() throws IOException;

  /** A stream whose bytes become the content of this file when it is closed. */
  public abstract OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException;

  public abstract void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable);

  /** Grows with each change of the file. */
  public long getModificationStamp() {
    return getTimeStamp();
  }

  /** Writes the bytes as the new content of this file. */
  protected void writeContent(Object requestor, byte[] content) throws IOException {
    try (OutputStream out = getOutputStream(requestor, -1, -1)) {
      out.write(content);
    }
  }

  public String getUrl() {
    return "file://" + getPath();
  }

  public String getPresentableUrl() {
    return getPath().replace('/', java.io.File.separatorChar);
  }

  public String getPresentableName() {
    return getName();
  }

  public String getCanonicalPath() {
    return getPath();
  }

  public boolean exists() {
    return isValid();
  }

  public boolean isInLocalFileSystem() {
    return false;
  }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public FileType getFileType() {
    return FileTypeRegistry.getInstance().getFileTypeByFile(this);
  }

  /**
   * Every file starts as UTF-8 here; the platform takes the charset from encoding settings and
   * content.
   */
  private Charset charset = StandardCharsets.UTF_8;

  public Charset getCharset() {
    return charset;
  }

  public void setCharset(Charset charset) {
    this.charset = charset;
  }

  /**
   * Names match case-sensitively here; the platform follows its file system's case sensitivity.
   */
  public VirtualFile findChild(String name) {
    VirtualFile[] children = getChildren();
    if (children == null) return null;
    for (VirtualFile child : children) {
      if (child.getName().equals(name)) return child;
    }
    return null;
  }

  /** Resolves a '/'-separated path below this file; "." and ".." are understood, a leading '/' is ignored. */
  public VirtualFile findFileByRelativePath(String relativePath) {
    VirtualFile current = this;
    for (String part : relativePath.replace('\\', '/').split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      current = part.equals("..") ? current.getParent() : current.findChild(part);
      if (current == null) return null;
    }
    return current;
  }

  /** A stream whose bytes become the content of this file when it is closed. */
  public OutputStream getOutputStream(Object requestor) throws IOException {
    return getOutputStream(requestor, -1, -1);
  }

  public void setBinaryContent(byte[] content) throws IOException {
    writeContent(this, content);
  }

  /**
   * Both stamps are ignored here; the platform passes them to getOutputStream.
   */
  public void setBinaryContent(byte[] content, long newModificationStamp, long newTimeStamp) throws IOException {
    writeContent(this, content);
  }

  public void setBinaryContent(byte[] content, long newModificationStamp, long newTimeStamp, Object requestor) throws IOException {
    writeContent(requestor, content);
  }

  /**
   * Here this and the create, delete, rename and move methods below throw unless overridden; the
   * platform hands each to the file system.
   */
  public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
    throw new IOException("Cannot create a folder in " + getPath());
  }

  public VirtualFile createChildData(Object requestor, String name) throws IOException {
    throw new IOException("Cannot create a file in " + getPath());
  }

  /** The child file of the name, created (empty) when missing. */
  public VirtualFile findOrCreateChildData(Object requestor, String name) throws IOException {
    VirtualFile child = findChild(name);
    return child != null ? child : createChildData(requestor, name);
  }

  public void delete(Object requestor) throws IOException {
    throw new IOException("Cannot delete " + getPath());
  }

  public void rename(Object requestor, String newName) throws IOException {
    throw new IOException("Cannot rename " + getPath());
  }

  public void move(Object requestor, VirtualFile newParent) throws IOException {
    throw new IOException("Cannot move " + getPath());
  }

  public VirtualFile copy(Object requestor, VirtualFile newParent, String copyName) throws IOException {
    VirtualFile copy = newParent.createChildData(requestor, copyName);
    copy.setBinaryContent(contentsToByteArray());
    return copy;
  }

  public Path toNioPath() {
    throw new UnsupportedOperationException(getPath() + " is not on the local file system");
  }

  public void refresh(boolean asynchronous, boolean recursive) {
    refresh(asynchronous, recursive, null);
  }

  @Override
  public String toString() {
    return getUrl();
  }
}
