// Stand-in for the Markdown plug-in's MarkdownBlockQuote: a block quote.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownBlockQuote extends MarkdownCompositePsiElementBase {
  public MarkdownBlockQuote(IElementType type) {
    super(type);
  }
}
