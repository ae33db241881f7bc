// Stand-in for the Markdown plug-in's MarkdownTableCell: a cell of a table.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownTableCell extends MarkdownCompositePsiElementBase {
  public MarkdownTableCell(IElementType type) {
    super(type);
  }
}
