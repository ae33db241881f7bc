// Stand-in for the host platform's EditorHelper: opens the file of a PSI element in an editor.
package com.intellij.ide.util;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;

public final class EditorHelper {
  /** The editor the element's file was opened in, or null when it has no file. */
  public static FileEditor openInEditor(PsiElement element, boolean switchToText, boolean focusEditor) {
    PsiFile file = element instanceof PsiFile f ? f : element.getContainingFile();
    VirtualFile virtualFile = file != null ? file.getVirtualFile()
                              : element instanceof PsiFileSystemItem item ? item.getVirtualFile() : null;
    if (virtualFile == null) return null;
    FileEditor[] editors = FileEditorManager.getInstance(element.getProject()).openFile(virtualFile, focusEditor);
    return editors.length == 0 ? null : editors[0];
  }
}
