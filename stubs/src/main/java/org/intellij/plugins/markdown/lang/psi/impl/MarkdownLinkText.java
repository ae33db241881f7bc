// Stand-in for the Markdown plug-in's MarkdownLinkText: the text of a link, in brackets.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownLinkText extends MarkdownCompositePsiElementBase {
  public MarkdownLinkText(IElementType type) {
    super(type);
  }

  /** The elements between the brackets. */
  public java.util.List<com.intellij.psi.PsiElement> getContentElements() {
    java.util.List<com.intellij.psi.PsiElement> result = new java.util.ArrayList<>();
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      IElementType type = child.getNode().getElementType();
      if (type != org.intellij.plugins.markdown.lang.MarkdownTokenTypes.LBRACKET && type != org.intellij.plugins.markdown.lang.MarkdownTokenTypes.RBRACKET) {
        result.add(child);
      }
    }
    return result;
  }
}
