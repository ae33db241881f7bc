// Stand-in for the host platform's FileInEditorProcessor: reformats a file shown in an editor (the selection or the whole
// file, as the options say) through the code style manager.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;

public class FileInEditorProcessor {
  private final PsiFile file;
  private final Editor editor;
  private final ReformatCodeRunOptions options;

  public FileInEditorProcessor(PsiFile file, Editor editor, ReformatCodeRunOptions options) {
    this.file = file;
    this.editor = editor;
    this.options = options;
  }

  public void processCode() {
    PsiDocumentManager.getInstance(file.getProject()).commitDocument(editor.getDocument());
    CodeStyleManager manager = CodeStyleManager.getInstance(file.getProject());
    if (options.getTextRangeType() == TextRangeType.SELECTED_TEXT && editor.getSelectionModel().hasSelection()) {
      manager.reformatText(file, editor.getSelectionModel().getSelectionStart(), editor.getSelectionModel().getSelectionEnd());
    }
    else {
      manager.reformatText(file, 0, file.getTextLength());
    }
  }
}
