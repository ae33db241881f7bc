// Stand-in for the Markdown plug-in's MarkdownCodeFence: a fenced code block.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownCodeFence extends MarkdownCompositePsiElementBase {
  public MarkdownCodeFence(IElementType type) {
    super(type);
  }

  /** The language written after the opening fence, or null. */
  public String getFenceLanguage() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode().getElementType() == org.intellij.plugins.markdown.lang.MarkdownTokenTypes.FENCE_LANG) return child.getText().trim();
    }
    return null;
  }

  /** The lines between the fences. */
  public String getContent() {
    StringBuilder result = new StringBuilder();
    boolean started = false;
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      com.intellij.psi.tree.IElementType type = child.getNode().getElementType();
      if (type == org.intellij.plugins.markdown.lang.MarkdownTokenTypes.CODE_FENCE_CONTENT) {
        result.append(child.getText());
        started = true;
      }
      else if (type == org.intellij.plugins.markdown.lang.MarkdownTokenTypes.EOL && started) {
        result.append(child.getText());
      }
    }
    String content = result.toString();
    return content.endsWith("\n") ? content.substring(0, content.length() - 1) : content;
  }

  @Override
  protected void acceptMarkdown(MarkdownElementVisitor visitor) {
    visitor.visitCodeFence(this);
  }
}
