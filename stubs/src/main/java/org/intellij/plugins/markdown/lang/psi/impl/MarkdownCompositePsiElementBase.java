// Stand-in for the Markdown plug-in's MarkdownCompositePsiElementBase: a composite element of a Markdown tree.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.model.psi.PsiExternalReferenceHost;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;
import org.intellij.plugins.markdown.lang.psi.MarkdownPsiElement;

public class MarkdownCompositePsiElementBase extends CompositePsiElement implements MarkdownPsiElement, PsiExternalReferenceHost {
  public MarkdownCompositePsiElementBase(IElementType type) {
    super(type);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof MarkdownElementVisitor markdownVisitor) acceptMarkdown(markdownVisitor);
    else visitor.visitElement(this);
  }

  protected void acceptMarkdown(MarkdownElementVisitor visitor) {
    visitor.visitMarkdownElement(this);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getElementType().getDebugName() + ")";
  }
}
