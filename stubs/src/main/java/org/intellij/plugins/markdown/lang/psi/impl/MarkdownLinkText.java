// Stand-in for the Markdown plug-in's MarkdownLinkText: the text of a link, in brackets.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownLinkText extends MarkdownCompositePsiElementBase {
  public MarkdownLinkText(IElementType type) {
    super(type);
  }
}
