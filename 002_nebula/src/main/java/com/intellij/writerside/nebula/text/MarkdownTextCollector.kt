/*
 * Walks a Markdown PSI tree and appends the text fragments found in headers and paragraphs, across
 * all text domains, to the caller's list, which it changes in place. Each visit extracts first and
 * then calls super, so nested elements are still visited.
 */
package com.intellij.writerside.nebula.text

import com.intellij.grazie.text.TextContent
import com.intellij.grazie.text.TextExtractor
import com.intellij.psi.PsiElement
import org.intellij.plugins.markdown.lang.psi.MarkdownRecursiveElementVisitor
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeader
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph

/**
 * Извлекает все возможные фрагменты для проверки текста
 */
class MarkdownTextCollector(private val content: MutableList<TextContent>) : MarkdownRecursiveElementVisitor() {
  override fun visitHeader(header: MarkdownHeader) {
    // A header with no content element adds nothing but is still descended into.
    header.contentElement?.let { extract(it) }
    super.visitHeader(header)
  }

  override fun visitParagraph(paragraph: MarkdownParagraph) {
    extract(paragraph)
    super.visitParagraph(paragraph)
  }

  private fun extract(element: PsiElement) {
    val fragments = TextExtractor.findTextsAt(element, TextContent.TextDomain.ALL)
    content += fragments
  }
}
