// Stand-in for the Markdown plug-in's MarkdownLinkLabel: the label of a reference link.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownLinkLabel extends MarkdownCompositePsiElementBase {
  public MarkdownLinkLabel(IElementType type) {
    super(type);
  }
}
