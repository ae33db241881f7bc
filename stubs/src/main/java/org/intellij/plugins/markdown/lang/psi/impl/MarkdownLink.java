// Stand-in for the Markdown plug-in's MarkdownLink: a reference link or an autolink.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownLink extends MarkdownCompositePsiElementBase {
  public MarkdownLink(IElementType type) {
    super(type);
  }
}
