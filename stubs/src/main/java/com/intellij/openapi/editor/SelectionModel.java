// Stand-in for the host platform's SelectionModel: the selected range of the editor's caret.
package com.intellij.openapi.editor;

public interface SelectionModel {
  int getSelectionStart();

  int getSelectionEnd();

  boolean hasSelection();

  String getSelectedText();

  void setSelection(int startOffset, int endOffset);

  void removeSelection();

  void selectLineAtCaret();
}
