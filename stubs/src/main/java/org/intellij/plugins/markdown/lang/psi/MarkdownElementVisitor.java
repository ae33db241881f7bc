// Stand-in for the Markdown plug-in's MarkdownElementVisitor: a visitor with callbacks for the kinds of Markdown elements.
package org.intellij.plugins.markdown.lang.psi;

import com.intellij.psi.PsiElementVisitor;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownCodeFence;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeader;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownImage;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownInlineLink;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLinkDefinition;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLinkDestination;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownList;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownTable;

public class MarkdownElementVisitor extends PsiElementVisitor {
  public void visitMarkdownFile(MarkdownFile file) {
    visitFile(file);
  }

  public void visitMarkdownElement(MarkdownPsiElement element) {
    visitElement(element);
  }

  public void visitHeader(MarkdownHeader header) {
    visitMarkdownElement(header);
  }

  public void visitParagraph(MarkdownParagraph paragraph) {
    visitMarkdownElement(paragraph);
  }

  public void visitCodeFence(MarkdownCodeFence codeFence) {
    visitMarkdownElement(codeFence);
  }

  public void visitList(MarkdownList list) {
    visitMarkdownElement(list);
  }

  public void visitTable(MarkdownTable table) {
    visitMarkdownElement(table);
  }

  public void visitLinkDestination(MarkdownLinkDestination linkDestination) {
    visitMarkdownElement(linkDestination);
  }

  public void visitLinkDefinition(MarkdownLinkDefinition linkDefinition) {
    visitMarkdownElement(linkDefinition);
  }

  public void visitInlineLink(MarkdownInlineLink inlineLink) {
    visitMarkdownElement(inlineLink);
  }

  public void visitImage(MarkdownImage image) {
    visitMarkdownElement(image);
  }
}
