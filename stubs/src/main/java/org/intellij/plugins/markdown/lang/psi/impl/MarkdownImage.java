// Stand-in for the Markdown plug-in's MarkdownImage: an image: '!' and a link.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownImage extends MarkdownCompositePsiElementBase {
  public MarkdownImage(IElementType type) {
    super(type);
  }

  /** The link the image is written as. */
  public MarkdownInlineLink getLink() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, MarkdownInlineLink.class);
  }

  public MarkdownLinkDestination getLinkDestination() {
    MarkdownInlineLink link = getLink();
    return link == null ? null : link.getLinkDestination();
  }

  public MarkdownLinkText getLinkText() {
    MarkdownInlineLink link = getLink();
    return link == null ? null : link.getLinkText();
  }

  @Override
  protected void acceptMarkdown(MarkdownElementVisitor visitor) {
    visitor.visitImage(this);
  }
}
