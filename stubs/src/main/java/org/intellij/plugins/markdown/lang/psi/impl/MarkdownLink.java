// Stand-in for the Markdown plug-in's MarkdownLink: a link (inline, by reference, or an autolink) with its text,
// destination and label.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

public class MarkdownLink extends MarkdownCompositePsiElementBase {
  public MarkdownLink(IElementType type) {
    super(type);
  }

  public MarkdownLinkText getLinkText() {
    return PsiTreeUtil.getChildOfType(this, MarkdownLinkText.class);
  }

  public MarkdownLinkDestination getLinkDestination() {
    return PsiTreeUtil.getChildOfType(this, MarkdownLinkDestination.class);
  }

  public MarkdownLinkLabel getLinkLabel() {
    return PsiTreeUtil.getChildOfType(this, MarkdownLinkLabel.class);
  }
}
