// Stand-in for the Markdown plug-in's MarkdownTableRow: a row of a table.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownTableRow extends MarkdownCompositePsiElementBase {
  public MarkdownTableRow(IElementType type) {
    super(type);
  }
}
