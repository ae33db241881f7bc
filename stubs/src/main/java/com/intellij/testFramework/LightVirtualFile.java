// Stand-in for the host platform's LightVirtualFile: a file that lives only in memory, with a name, a language or
// file type, and text.
package com.intellij.testFramework;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Unlike the platform's LightVirtualFile, which uses the file's charset, this stub always uses
 * UTF-8 for the file's bytes, its length and its input and output streams.
 */
public class LightVirtualFile extends VirtualFile {
  private String name;
  private FileType fileType;
  private Language language;
  private CharSequence content;
  private long modificationStamp;
  private final long timeStamp = System.currentTimeMillis();
  private boolean valid = true;
  private boolean writable = true;

  public LightVirtualFile() {
    this("");
  }

  public LightVirtualFile(String name) {
    this(name, "");
  }

  public LightVirtualFile(String name, CharSequence content) {
    this(name, null, content, System.currentTimeMillis());
  }

  public LightVirtualFile(String name, FileType fileType, CharSequence content) {
    this(name, fileType, content, System.currentTimeMillis());
  }

  public LightVirtualFile(String name, FileType fileType, CharSequence content, long modificationStamp) {
    this.name = name;
    this.fileType = fileType;
    this.content = content;
    this.modificationStamp = modificationStamp;
    if (fileType instanceof LanguageFileType languageFileType) this.language = languageFileType.getLanguage();
  }

  public LightVirtualFile(String name, Language language, CharSequence content) {
    this(name, language == null ? null : language.getAssociatedFileType(), content, System.currentTimeMillis());
    this.language = language;
  }

  public Language getLanguage() {
    return language;
  }

  public void setLanguage(Language language) {
    this.language = language;
  }

  public CharSequence getContent() {
    return content;
  }

  /**
   * Ignores requestor and fireEvent, so no listener hears of the change; in the platform,
   * fireEvent true sends a contents-changed event. Here the stamp only goes up by one.
   */
  public void setContent(Object requestor, CharSequence content, boolean fireEvent) {
    this.content = content;
    modificationStamp++;
  }

  @Override
  public FileType getFileType() {
    return fileType != null ? fileType : FileTypeRegistry.getInstance().getFileTypeByFileName(name);
  }

  public void setFileType(FileType fileType) {
    this.fileType = fileType;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getPath() {
    return "/" + name;
  }

  @Override
  public String getUrl() {
    return "mock://" + getPath();
  }

  @Override
  public VirtualFile getParent() {
    return null;
  }

  @Override
  public VirtualFile[] getChildren() {
    return EMPTY_ARRAY;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean isValid() {
    return valid;
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }

  @Override
  public boolean isWritable() {
    return writable;
  }

  public void setWritable(boolean writable) {
    this.writable = writable;
  }

  @Override
  public byte[] contentsToByteArray() {
    return content.toString().getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public long getTimeStamp() {
    return timeStamp;
  }

  @Override
  public long getLength() {
    return contentsToByteArray().length;
  }

  @Override
  public long getModificationStamp() {
    return modificationStamp;
  }

  /** The in-memory file system the in-memory files belong to. */
  private static final VirtualFileSystem MEMORY = new VirtualFileSystem() {
    @Override
    public String getProtocol() {
      return "mock";
    }

    @Override
    public VirtualFile findFileByPath(String path) {
      return null;
    }
  };

  @Override
  public VirtualFileSystem getFileSystem() {
    return MEMORY;
  }

  @Override
  public InputStream getInputStream() {
    return new ByteArrayInputStream(contentsToByteArray());
  }

  /** The bytes written become the file's text when the stream is closed. */
  @Override
  public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) {
    return new ByteArrayOutputStream() {
      @Override
      public void close() {
        setContent(requestor, new String(toByteArray(), StandardCharsets.UTF_8), true);
      }
    };
  }

  @Override
  public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
    if (postRunnable != null) postRunnable.run();
  }

  @Override
  public void rename(Object requestor, String newName) throws IOException {
    this.name = newName;
  }
}
