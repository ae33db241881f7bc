// Stand-in for the Markdown plug-in's MarkdownCodeFence: a fenced code block.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownCodeFence extends MarkdownCompositePsiElementBase implements com.intellij.psi.PsiLanguageInjectionHost {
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

  /** The elements between the fences: content lines, and their line breaks when asked for; null when there are none. */
  public static java.util.List<com.intellij.psi.PsiElement> obtainFenceContent(MarkdownCodeFence element, boolean withWhitespaces) {
    java.util.List<com.intellij.psi.PsiElement> result = new java.util.ArrayList<>();
    boolean started = false;
    for (com.intellij.psi.PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      com.intellij.psi.tree.IElementType type = child.getNode().getElementType();
      if (type == org.intellij.plugins.markdown.lang.MarkdownTokenTypes.CODE_FENCE_CONTENT) {
        result.add(child);
        started = true;
      }
      else if (started && withWhitespaces && type == org.intellij.plugins.markdown.lang.MarkdownTokenTypes.EOL) {
        result.add(child);
      }
    }
    while (!result.isEmpty() && result.get(result.size() - 1).getNode().getElementType() == org.intellij.plugins.markdown.lang.MarkdownTokenTypes.EOL) {
      result.remove(result.size() - 1);
    }
    return result.isEmpty() ? null : result;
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

  /** Its content takes the language of its info string (see CodeFenceInjector). */
  @Override
  public boolean isValidHost() {
    return true;
  }

  @Override
  protected void acceptMarkdown(MarkdownElementVisitor visitor) {
    visitor.visitCodeFence(this);
  }
}
