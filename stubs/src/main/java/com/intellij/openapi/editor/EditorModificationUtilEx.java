// Stand-in for the host platform's EditorModificationUtilEx: inserts text at an editor's caret.
package com.intellij.openapi.editor;

public final class EditorModificationUtilEx {
  private EditorModificationUtilEx() {
  }

  public static void insertStringAtCaret(Editor editor, String s) {
    int offset = editor.getCaretModel().getOffset();
    if (editor.getSelectionModel().hasSelection()) {
      int start = editor.getSelectionModel().getSelectionStart();
      editor.getDocument().replaceString(start, editor.getSelectionModel().getSelectionEnd(), s);
      editor.getSelectionModel().removeSelection();
      offset = start;
    }
    else {
      editor.getDocument().insertString(offset, s);
    }
    // The caret ends after the inserted text. Unlike the platform's version, this stub does not
    // scroll the editor to the caret.
    editor.getCaretModel().moveToOffset(offset + s.length());
  }
}
