// Stand-in for the host platform's CompletionParameters: where completion was called (position in the file copy with the
// dummy identifier, the original file and element, editor, offset, type).
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class CompletionParameters {
  private final PsiElement position;
  private final PsiFile originalFile;
  private final CompletionType completionType;
  private final int offset;
  private final int invocationCount;
  private final Editor editor;

  public CompletionParameters(PsiElement position, PsiFile originalFile, CompletionType completionType, int offset,
                              int invocationCount, Editor editor) {
    this.position = position;
    this.originalFile = originalFile;
    this.completionType = completionType;
    this.offset = offset;
    this.invocationCount = invocationCount;
    this.editor = editor;
  }

  /** The element at the caret in the copy of the file that has the dummy identifier inserted. */
  public PsiElement getPosition() {
    return position;
  }

  /** The element of the original file where the position starts (the caret's token as typed so far), or null. */
  public PsiElement getOriginalPosition() {
    int start = position.getTextRange().getStartOffset();
    PsiElement element = originalFile.findElementAt(start);
    if (element == null && start > 0) element = originalFile.findElementAt(start - 1);
    return element;
  }

  public PsiFile getOriginalFile() {
    return originalFile;
  }

  public CompletionType getCompletionType() {
    return completionType;
  }

  public int getOffset() {
    return offset;
  }

  public int getInvocationCount() {
    return invocationCount;
  }

  public boolean isExtendedCompletion() {
    return invocationCount > 1;
  }

  public boolean isAutoPopup() {
    return invocationCount == 0;
  }

  public Editor getEditor() {
    return editor;
  }
}
