// Stand-in for the host platform's PsiTreeChangeEvent: says which file (and which element in it) changed.
package com.intellij.psi;

import java.util.EventObject;

public class PsiTreeChangeEvent extends EventObject {
  private final PsiFile file;
  private final PsiElement parent;

  public PsiTreeChangeEvent(PsiManager manager, PsiFile file, PsiElement parent) {
    super(manager);
    this.file = file;
    this.parent = parent;
  }

  public PsiFile getFile() {
    return file;
  }

  public PsiElement getParent() {
    return parent;
  }

  public PsiElement getElement() {
    return parent;
  }

  public PsiElement getChild() {
    return null;
  }
}
