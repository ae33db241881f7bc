// Stand-in for the Markdown plug-in's MarkdownCodeBlock: an indented code block.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownCodeBlock extends MarkdownCompositePsiElementBase {
  public MarkdownCodeBlock(IElementType type) {
    super(type);
  }
}
