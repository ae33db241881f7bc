// Stand-in for the Markdown plug-in's MarkdownList: a list, ordered or not.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownList extends MarkdownCompositePsiElementBase {
  public MarkdownList(IElementType type) {
    super(type);
  }

  public boolean isOrdered() {
    return getElementType() == org.intellij.plugins.markdown.lang.MarkdownElementTypes.ORDERED_LIST;
  }

  @Override
  protected void acceptMarkdown(MarkdownElementVisitor visitor) {
    visitor.visitList(this);
  }
}
