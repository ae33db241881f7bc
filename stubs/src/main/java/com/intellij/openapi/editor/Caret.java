// Stand-in for the host platform's Caret: a caret of an editor (its offset and its selection).
package com.intellij.openapi.editor;

public interface Caret {
  int getOffset();

  Editor getEditor();

  CaretModel getCaretModel();

  void moveToOffset(int offset);

  LogicalPosition getLogicalPosition();

  boolean hasSelection();

  int getSelectionStart();

  int getSelectionEnd();

  String getSelectedText();

  void setSelection(int startOffset, int endOffset);

  void removeSelection();
}
