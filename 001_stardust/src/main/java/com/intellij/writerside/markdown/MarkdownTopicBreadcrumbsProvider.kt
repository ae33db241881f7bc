/*
 * Builds breadcrumbs and sticky lines for Markdown headers. A header's parent is its LightBlock. A
 * block's parent is the nearest preceding higher-level header, or the PSI parent when there is
 * none. The chain then alternates header, block, header up the outline.
 */
package com.intellij.writerside.markdown

import com.intellij.lang.Language
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.light.LightElement
import com.intellij.ui.breadcrumbs.BreadcrumbsProvider
import org.intellij.plugins.markdown.lang.MarkdownLanguage

class MarkdownTopicBreadcrumbsProvider : BreadcrumbsProvider {
  override fun getLanguages(): Array<Language> = arrayOf(MarkdownLanguage)
  override fun isShownByDefault(): Boolean = true
  override fun acceptElement(element: PsiElement): Boolean = when (element) {
    is LightBlock -> true
    else -> element.getMarkdownHeaderLevel() > 0 && element.isValid
  }

  override fun getElementInfo(element: PsiElement): String = when (element) {
    is LightBlock -> element.startOfBlock.text
    else -> element.text
  }

  /**
   * Only light elements, in practice the LightBlocks built below, become sticky lines.
   */
  override fun acceptStickyElement(element: PsiElement): Boolean = element is LightElement

  override fun getParent(element: PsiElement): PsiElement? {
    if (element is LightBlock) {
      // Falling back to the PSI parent lets top-level sections reach the file.
      return element.findStartOfParentBlock() ?: element.startOfBlock.parent
    }

    val level = element.getMarkdownHeaderLevel()
    if (level < 1) {
      return element.parent
    } else {
      return LightBlock.createBlockFor(element)
    }
  }
}
