// Stand-in for the host platform's DocumentContent: a diff side that is a document (of a file or of plain text).
package com.intellij.diff.contents;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

public class DocumentContent extends UserDataHolderBase implements DiffContent {
  private final Document document;
  private final FileType fileType;
  private final VirtualFile file;

  public DocumentContent(Document document, FileType fileType, VirtualFile file) {
    this.document = document;
    this.fileType = fileType;
    this.file = file;
  }

  public Document getDocument() {
    return document;
  }

  @Override
  public FileType getContentType() {
    return fileType;
  }

  /** The file the document belongs to, or null for plain text. */
  public VirtualFile getHighlightFile() {
    return file;
  }
}
