// Stand-in for the Markdown plug-in's MarkdownParagraph: a paragraph.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownParagraph extends MarkdownCompositePsiElementBase {
  public MarkdownParagraph(IElementType type) {
    super(type);
  }

  @Override
  protected void acceptMarkdown(MarkdownElementVisitor visitor) {
    visitor.visitParagraph(this);
  }
}
