// Stand-in for the host platform's InsertionContext: where a chosen completion variant was inserted (editor, file, offsets).
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

/**
 * Start and tail offsets are plain ints that stay put when the document is edited. The platform's
 * context instead tracks its offsets with range markers, so they follow insertions made before
 * them.
 */
public class InsertionContext {
  private final Editor editor;
  private final PsiFile file;
  private final char completionChar;
  private final int startOffset;
  private int tailOffset;
  private boolean addCompletionChar = true;

  public InsertionContext(Editor editor, PsiFile file, char completionChar, int startOffset, int tailOffset) {
    this.editor = editor;
    this.file = file;
    this.completionChar = completionChar;
    this.startOffset = startOffset;
    this.tailOffset = tailOffset;
  }

  public Editor getEditor() {
    return editor;
  }

  public Document getDocument() {
    return editor.getDocument();
  }

  public PsiFile getFile() {
    return file;
  }

  public Project getProject() {
    return file.getProject();
  }

  public char getCompletionChar() {
    return completionChar;
  }

  public int getStartOffset() {
    return startOffset;
  }

  public int getTailOffset() {
    return tailOffset;
  }

  public void setTailOffset(int tailOffset) {
    this.tailOffset = tailOffset;
  }

  public int getSelectionEndOffset() {
    return tailOffset;
  }

  public void setAddCompletionChar(boolean addCompletionChar) {
    this.addCompletionChar = addCompletionChar;
  }

  public boolean shouldAddCompletionChar() {
    return addCompletionChar;
  }

  public void commitDocument() {
    PsiDocumentManager.getInstance(getProject()).commitDocument(getDocument());
  }
}
