// Stand-in for the host platform's PsiUtilBase: finds elements at offsets and the editor showing an element.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiUtilBase {
  private PsiUtilBase() {
  }

  public static PsiElement getElementAtOffset(PsiFile file, int offset) {
    return PsiUtilCore.getElementAtOffset(file, offset);
  }

  public static Editor findEditor(PsiElement element) {
    return PsiEditorUtil.findEditor(element);
  }
}
