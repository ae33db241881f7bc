// Stand-in for the host platform's LightVirtualFile: a file that lives only in memory, with a name, a language or
// file type, and text.
package com.intellij.testFramework;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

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

  @Override
  protected void writeContent(Object requestor, byte[] bytes) {
    setContent(requestor, new String(bytes, StandardCharsets.UTF_8), true);
  }

  @Override
  public void rename(Object requestor, String newName) throws IOException {
    this.name = newName;
  }
}
