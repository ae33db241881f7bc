// Stand-in for the host platform's EditorUtil: editor helpers (the text editor of a tab, an editor's data context).
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.TextEditor;

public final class EditorUtil {
  private EditorUtil() {
  }

  public static EditorEx getEditorEx(FileEditor fileEditor) {
    return fileEditor instanceof TextEditor textEditor && textEditor.getEditor() instanceof EditorEx ex ? ex : null;
  }

  /** A data context that gives the editor, its project and file, and the PSI file. */
  public static DataContext getEditorDataContext(Editor editor) {
    return dataId -> {
      if (CommonDataKeys.EDITOR.is(dataId)) return editor;
      if (CommonDataKeys.PROJECT.is(dataId)) return editor.getProject();
      if (CommonDataKeys.VIRTUAL_FILE.is(dataId)) return editor.getVirtualFile();
      if (CommonDataKeys.PSI_FILE.is(dataId)) {
        return editor.getProject() == null ? null
                                           : com.intellij.psi.PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
      }
      return null;
    };
  }
}
