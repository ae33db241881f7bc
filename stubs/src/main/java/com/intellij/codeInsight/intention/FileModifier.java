// Stand-in for the host platform's FileModifier: an action that changes a file, and what it changes for a preview.
package com.intellij.codeInsight.intention;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public interface FileModifier {
  default boolean startInWriteAction() {
    return true;
  }

  default PsiElement getElementToMakeWritable(PsiFile currentFile) {
    return currentFile;
  }

  default FileModifier getFileModifierForPreview(PsiFile target) {
    return null;
  }
}
