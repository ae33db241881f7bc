// Stand-in for the host platform's PsiRecursiveElementVisitor: visits an element and, recursively, all below it.
package com.intellij.psi;

public abstract class PsiRecursiveElementVisitor extends PsiElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }

  @Override
  public void visitFile(PsiFile file) {
    visitElement(file);
  }
}
