/*
 * Models a Markdown header section as a light PSI element. It spans from its header element to the
 * start of the next sibling header of the same or higher rank, or to the end of the parent. For
 * siblings "## A", "### B", "## C", the blocks of A and B both end where C starts. Breadcrumbs and
 * sticky lines use these blocks to nest headers by level.
 */
package com.intellij.writerside.markdown

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.light.LightElement
import org.intellij.plugins.markdown.lang.MarkdownLanguage

internal class LightBlock(
  val level: Int,
  val startOfBlock: PsiElement,
  val endOffset: Int,
) : LightElement(startOfBlock.manager, MarkdownLanguage) {

  private val startOffset: Int
    get() = startOfBlock.textRange.startOffset

  /**
   * Lazy, so the range is fixed at first access and does not follow later shifts of startOfBlock.
   */
  private val textRangeValue by lazy { TextRange(startOffset, endOffset) }

  override fun getTextRange(): TextRange = textRangeValue

  override fun getTextOffset(): Int = startOffset

  override fun getStartOffsetInParent(): Int = startOfBlock.startOffsetInParent

  override fun toString(): String =
    "LightBlockForStickyLines:[${startOffset}-${endOffset}]"

  /**
   * Level-1 blocks have no enclosing header, so this yields null for them.
   */
  fun findStartOfParentBlock(): PsiElement? = findPrevSiblingWithSmallerLevel(startOfBlock, level)

  companion object {
    fun createBlockFor(element: PsiElement): LightBlock {
      val level = element.getMarkdownHeaderLevel()
      // Only ATX header elements give a positive level, so callers must pass a header.
      assert(level > 0) { "Unexpected level: $level for $element (${element.text})" }

      val startOfNextBlock = findNextSiblingWithAtMostTheSameLevel(element, level)
      val endOffset = startOfNextBlock?.textRange?.startOffset
                      ?: element.parent.lastChild.textRange.endOffset  // no next block: up to the end of the parent

      return LightBlock(level, element, endOffset)
    }

    private fun findNextSiblingWithAtMostTheSameLevel(start: PsiElement, level: Int): PsiElement? {
      var cur = start.nextSibling
      while (cur != null) {
        val curLevel = cur.getMarkdownHeaderLevel()
        // Stops at any header whose level is at most this one, e.g. from an h3 it stops at h1, h2
        // or h3 but skips h4.
        if (curLevel in 1..level) return cur
        cur = cur.nextSibling
      }
      return null
    }

    private fun findPrevSiblingWithSmallerLevel(start: PsiElement, level: Int): PsiElement? {
      if (level == 1) return null

      var prev = start.prevSibling
      while (prev != null) {
        val prevLevel = prev.getMarkdownHeaderLevel()
        // Strictly smaller level: an h3 block's parent is the nearest preceding h1 or h2.
        if (prevLevel in 1..<level) return prev
        prev = prev.prevSibling
      }
      return null
    }
  }
}
