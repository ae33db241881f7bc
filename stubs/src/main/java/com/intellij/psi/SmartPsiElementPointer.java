// Stand-in for the host platform's SmartPsiElementPointer: keeps an element across reparses of its file.
package com.intellij.psi;

import com.intellij.model.Pointer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.vfs.VirtualFile;

public interface SmartPsiElementPointer<E extends PsiElement> extends Pointer<E> {
  /** The element, found again when its file was parsed anew; null when it is gone. */
  E getElement();

  @Override
  default E dereference() {
    return getElement();
  }

  PsiFile getContainingFile();

  VirtualFile getVirtualFile();

  Project getProject();

  Segment getRange();

  Segment getPsiRange();
}
