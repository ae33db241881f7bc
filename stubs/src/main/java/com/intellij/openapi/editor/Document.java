// Stand-in for the host platform's Document: the editable text of a file, with line arithmetic and change listeners.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

public interface Document extends UserDataHolder {
  String getText();

  default String getText(TextRange range) {
    return range.substring(getText());
  }

  CharSequence getCharsSequence();

  default CharSequence getImmutableCharSequence() {
    return getText();
  }

  int getTextLength();

  int getLineCount();

  int getLineNumber(int offset);

  int getLineStartOffset(int line);

  int getLineEndOffset(int line);

  void setText(CharSequence text);

  void replaceString(int startOffset, int endOffset, CharSequence text);

  void insertString(int offset, CharSequence text);

  void deleteString(int startOffset, int endOffset);

  boolean isWritable();

  void setReadOnly(boolean readOnly);

  long getModificationStamp();

  void addDocumentListener(DocumentListener listener);

  void addDocumentListener(DocumentListener listener, Disposable parentDisposable);

  void removeDocumentListener(DocumentListener listener);
}
