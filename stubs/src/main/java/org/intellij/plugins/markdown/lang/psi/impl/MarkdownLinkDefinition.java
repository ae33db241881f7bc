// Stand-in for the Markdown plug-in's MarkdownLinkDefinition: a link reference definition.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownLinkDefinition extends MarkdownCompositePsiElementBase {
  public MarkdownLinkDefinition(IElementType type) {
    super(type);
  }

  public MarkdownLinkDestination getLinkDestination() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, MarkdownLinkDestination.class);
  }

  public MarkdownLinkLabel getLinkLabel() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, MarkdownLinkLabel.class);
  }

  @Override
  protected void acceptMarkdown(MarkdownElementVisitor visitor) {
    visitor.visitLinkDefinition(this);
  }
}
