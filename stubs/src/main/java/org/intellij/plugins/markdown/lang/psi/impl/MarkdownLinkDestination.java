// Stand-in for the Markdown plug-in's MarkdownLinkDestination: the destination (URL or path) of a link or image.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownLinkDestination extends MarkdownCompositePsiElementBase {
  public MarkdownLinkDestination(IElementType type) {
    super(type);
  }

  @Override
  protected void acceptMarkdown(MarkdownElementVisitor visitor) {
    visitor.visitLinkDestination(this);
  }
}
