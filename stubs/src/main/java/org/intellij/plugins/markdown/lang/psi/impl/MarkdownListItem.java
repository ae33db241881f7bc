// Stand-in for the Markdown plug-in's MarkdownListItem: an item of a list.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownListItem extends MarkdownCompositePsiElementBase {
  public MarkdownListItem(IElementType type) {
    super(type);
  }
}
