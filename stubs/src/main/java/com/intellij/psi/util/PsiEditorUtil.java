// Stand-in for the host platform's PsiEditorUtil: the open editor showing an element's file, if any.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiEditorUtil {
  private PsiEditorUtil() {
  }

  public static Editor findEditor(PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    if (file == null) return null;
    Document document = PsiDocumentManager.getInstance(file.getProject()).getCachedDocument(file);
    if (document == null) return null;
    Editor[] editors = EditorFactory.getInstance().getEditors(document);
    return editors.length == 0 ? null : editors[0];
  }
}
