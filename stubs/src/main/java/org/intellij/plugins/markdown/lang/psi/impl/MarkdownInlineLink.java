// Stand-in for the Markdown plug-in's MarkdownInlineLink: an inline link: text and destination.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownInlineLink extends MarkdownLink {
  public MarkdownInlineLink(IElementType type) {
    super(type);
  }

  /** The link's parts (text, destination, title), without its bracket and parenthesis tokens. */
  @Override
  public com.intellij.psi.PsiElement[] getChildren() {
    return java.util.Arrays.stream(super.getChildren())
      .filter(child -> !(child instanceof com.intellij.psi.impl.source.tree.LeafPsiElement))
      .toArray(com.intellij.psi.PsiElement[]::new);
  }

  @Override
  protected void acceptMarkdown(MarkdownElementVisitor visitor) {
    visitor.visitInlineLink(this);
  }
}
