// Stand-in for the Markdown plug-in's MarkdownHeaderContent: the text of a header.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownHeaderContent extends MarkdownCompositePsiElementBase {
  public MarkdownHeaderContent(IElementType type) {
    super(type);
  }
}
