// Stand-in for the Markdown plug-in's MarkdownRecursiveElementVisitor: a Markdown visitor that goes down to every element.
package org.intellij.plugins.markdown.lang.psi;

import com.intellij.psi.PsiElement;

public class MarkdownRecursiveElementVisitor extends MarkdownElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
