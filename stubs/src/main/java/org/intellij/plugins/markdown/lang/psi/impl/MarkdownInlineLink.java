// Stand-in for the Markdown plug-in's MarkdownInlineLink: an inline link: text and destination.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownInlineLink extends MarkdownLink {
  public MarkdownInlineLink(IElementType type) {
    super(type);
  }

  @Override
  protected void acceptMarkdown(MarkdownElementVisitor visitor) {
    visitor.visitInlineLink(this);
  }
}
