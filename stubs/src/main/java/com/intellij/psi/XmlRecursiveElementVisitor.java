// Stand-in for the host platform's XmlRecursiveElementVisitor: an XML visitor that goes down to every element.
package com.intellij.psi;

public abstract class XmlRecursiveElementVisitor extends XmlElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
