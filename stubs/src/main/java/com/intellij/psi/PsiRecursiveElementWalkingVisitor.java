// Stand-in for the host platform's PsiRecursiveElementWalkingVisitor: visits an element and all below it, depth-first,
// and can stop the walk.
package com.intellij.psi;

public abstract class PsiRecursiveElementWalkingVisitor extends PsiElementVisitor {
  private boolean stopped;

  @Override
  public void visitElement(PsiElement element) {
    if (stopped) return;
    for (PsiElement child = element.getFirstChild(); child != null && !stopped; child = child.getNextSibling()) {
      child.accept(this);
    }
    if (!stopped) elementFinished(element);
  }

  protected void elementFinished(PsiElement element) {
  }

  public void stopWalking() {
    stopped = true;
  }
}
