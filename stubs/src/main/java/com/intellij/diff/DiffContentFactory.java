// Stand-in for the host platform's DiffContentFactory: makes diff sides from files and from text.
package com.intellij.diff;

import com.intellij.diff.contents.DocumentContent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class DiffContentFactory {
  private static final DiffContentFactory INSTANCE = new DiffContentFactory();

  public static DiffContentFactory getInstance() {
    return INSTANCE;
  }

  /** The file's document, so changes made in the diff go to the file. */
  public DocumentContent create(Project project, VirtualFile file) {
    Document document = FileDocumentManager.getInstance().getDocument(file);
    if (document == null) throw new IllegalArgumentException("No document for " + file);
    return new DocumentContent(document, file.getFileType(), file);
  }

  public DocumentContent create(Project project, String text, FileType type) {
    return new DocumentContent(new DocumentImpl(text), type, null);
  }
}
