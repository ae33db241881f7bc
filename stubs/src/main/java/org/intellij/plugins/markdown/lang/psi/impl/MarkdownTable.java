// Stand-in for the Markdown plug-in's MarkdownTable: a table.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownTable extends MarkdownCompositePsiElementBase {
  public MarkdownTable(IElementType type) {
    super(type);
  }

  @Override
  protected void acceptMarkdown(MarkdownElementVisitor visitor) {
    visitor.visitTable(this);
  }
}
