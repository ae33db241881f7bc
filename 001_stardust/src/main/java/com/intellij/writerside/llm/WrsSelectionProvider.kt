/*
 * Widens a selected text range in a PSI file so that it covers whole syntax elements instead of
 * cutting through them. The selection's first and last offsets are first mapped to the highest
 * elements that begin or end exactly there, stepping past surrounding whitespace. Both elements
 * are then lifted to the same tree depth and climbed until they are siblings, and the range
 * spanning those siblings is returned. Markdown files take a variant path that compares leaf nodes
 * and maps XML elements to their enclosing tags.
 */
package com.intellij.writerside.llm

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilBase
import com.intellij.psi.util.childLeafs
import com.intellij.psi.util.parentOfTypes
import com.intellij.psi.util.parents
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlText
import com.intellij.util.takeWhileInclusive
import org.intellij.plugins.markdown.lang.MarkdownFileType
import kotlin.math.max

interface WrsSelectionProvider {
  companion object {
    /**
     * Currently tailored only to find parts inside highlighted markup/xml tags
     * and sections positioned on the same nest level...
     */
    internal fun adjustToWiderRange(file: PsiFile, textRange: TextRange): TextRange? {
      // Start and end are resolved separately, so they can sit at different depths; the range
      // helpers below align them.
      val (startElement, endElement) = adjustedStartAndEnd(file, textRange)
      // markdown or xml adjustments
      val commonTextRangeMarkdown = if (file.fileType is MarkdownFileType) {
        findWiderRangeInsideCommonParentWrsMarkdown(startElement, endElement)
      }
      else {
        findWiderRangeInsideCommonParent(startElement, endElement)
      }
      return commonTextRangeMarkdown
    }

    /**
     * endOffset is exclusive, so the end element is looked up at endOffset - 1, the last selected
     * character.
     */
    private fun adjustedStartAndEnd(selectionTargetFile: PsiFile, selectionTargetTextRange: TextRange): Pair<PsiElement, PsiElement> {
      val startingElement: PsiElement = PsiUtilBase.getElementAtOffset(
        selectionTargetFile, selectionTargetTextRange.startOffset)
      val startElement: PsiElement = topMostParentWithSameStartInFile(startingElement)
        .let { element ->
          when (element) {
            is PsiWhiteSpace -> {
              // A whitespace start is replaced by the next non-whitespace sibling, widened again;
              // with no such sibling the whitespace element is kept.
              PsiTreeUtil.skipWhitespacesForward(element)?.let { topMostParentWithSameStartInFile(it) } ?: element
            }
            is XmlText -> PsiTreeUtil.skipWhitespacesForward(element) ?: element
            else -> element
          }
        }
      val endingElement: PsiElement = PsiUtilBase.getElementAtOffset(
        selectionTargetFile, selectionTargetTextRange.endOffset - 1)
      val endElement = topMostParentWithSameEndInFile(endingElement).let { element ->
        when (element) {
          is PsiWhiteSpace -> {
            PsiTreeUtil.skipWhitespacesBackward(element)?.let { topMostParentWithSameEndInFile(it) } ?: element
          }
          is XmlText -> PsiTreeUtil.skipWhitespacesBackward(element) ?: element
          else -> element
        }
      }
      return Pair(startElement, endElement)
    }

    // Range of the enclosing XmlTag for XML files, otherwise the element's own range
    private fun getCustomTextRange(element: PsiElement, isXml: Boolean): TextRange {
      return if (isXml) {
        element.parentOfTypes(XmlTag::class, withSelf = true)?.textRange ?: element.textRange
      } else {
        element.textRange
      }
    }

    // Main function using the private TextRange getter
    private fun findWiderRangeInsideCommonParentWrsMarkdown (left: PsiElement, right: PsiElement): TextRange? {
      // A single element needs no widening; a start that lies after the end yields null.
      if (left == right) return left.textRange
      if (left.textRange.startOffset > right.textRange.endOffset) return null

      val fileLeft = left.containingFile
      val fileRight = right.containingFile

      // If either file is XML, use the custom range logic
      if (fileLeft is XmlFile || fileRight is XmlFile) {
        val start = getCustomTextRange(left, fileLeft is XmlFile)
        val end = getCustomTextRange(right, fileRight is XmlFile)

        return TextRange(start.startOffset, end.endOffset)
      }

      // Non-XML logic
      val leftLeaf = left.childLeafs().first { it.textRange.startOffset == left.textRange.startOffset }
      val rightLeaf = right.childLeafs().first { it.textRange.endOffset == right.textRange.endOffset }

      val leftDepth = PsiTreeUtil.getDepth(leftLeaf, fileLeft)
      val rightDepth = PsiTreeUtil.getDepth(rightLeaf, fileLeft)

      // Only the deeper side is trimmed, e.g. depths 5 and 3 give diffs 2 and 0, so the left chain
      // starts two ancestors up at depth 3.
      val leftDepthDiff = max(leftDepth - rightDepth, 0)
      val rightDepthDiff = max(rightDepth - leftDepth, 0)

      val leftParentsAligned = leftLeaf.parents(true).drop(leftDepthDiff)
      val rightParentsAligned = rightLeaf.parents(true).drop(rightDepthDiff)
      // Pairs are walked upward in step, and the first pair sharing a parent is taken; first
      // throws if no pair matches.
      val (leftParent, rightParent) = leftParentsAligned.zip(rightParentsAligned)
        .first {
          it.first.parent == it.second.parent
        }

      // Equal elements mean one boundary contains the other; the range then grows to the highest
      // ancestor with identical text.
      return if (leftParent == rightParent) {
        topMostParentWithSameTextInFile(leftParent).textRange
      } else {
        leftParent.textRange.union(rightParent.textRange)
      }
    }


    private fun findWiderRangeInsideCommonParent(left: PsiElement, right: PsiElement): TextRange? {
      if (left == right) return left.textRange
      if (left.textRange.startOffset > right.textRange.endOffset) return null

      val file = left.containingFile
      val leftDepth = PsiTreeUtil.getDepth(left, file)
      val rightDepth = PsiTreeUtil.getDepth(right, file)

      val leftDepthDiff = max(leftDepth - rightDepth, 0)
      val rightDepthDiff = max(rightDepth - leftDepth, 0)

      val leftParentsAligned = left.parents(true).drop(leftDepthDiff)
      val rightParentsAligned = right.parents(true).drop(rightDepthDiff)
      val (leftParent, rightParent) = leftParentsAligned.zip(rightParentsAligned)
        .first {
          it.first.parent == it.second.parent
        }
      // When both sibling ancestors are XmlText holding left and right directly, only left and
      // right are unioned, keeping the range at the same XML level instead of spanning the whole
      // text nodes.
      return if (leftParent == rightParent) {
        topMostParentWithSameTextInFile(leftParent).textRange
      }
      // if intermediate element is XML we must match XML hierarchy
      // extended range should be matching XML hierarchy
      else if (leftParent is XmlText && rightParent is XmlText &&
               left.parent == leftParent && right.parent == rightParent) {
        // if left/rightParent are XmlText and left/right are their direct children we have same XML level
        left.textRange.union(right.textRange)
      }
      else {
        leftParent.textRange.union(rightParent.textRange)
      }
    }

    /**
     * Through takeWhileInclusive, the walk keeps the first ancestor whose start is not at offset
     * 0, which still starts where its child does, so last() is the highest non-file ancestor
     * sharing the start. The require guarantees the sequence is non-empty.
     */
    private fun topMostParentWithSameStartInFile(element: PsiElement): PsiElement {
      require(element !is PsiFile)
      return element.parents(true)
        .takeWhile { it !is PsiFile }
        .takeWhileInclusive { it.startOffsetInParent == 0 }
        .last()
    }

    /**
     * Mirror of the start search: stops at the highest non-file ancestor ending at the same
     * offset.
     */
    private fun topMostParentWithSameEndInFile(element: PsiElement): PsiElement {
      require(element !is PsiFile)
      return element.parents(true)
        .takeWhile { it !is PsiFile }
        .takeWhileInclusive { it.textRangeInParent.endOffset == it.parent.textLength }
        .last()
    }

    /**
     * Climbs while the element fully covers its parent, giving the highest non-file ancestor with
     * exactly the same text range.
     */
    private fun topMostParentWithSameTextInFile(element: PsiElement): PsiElement {
      require(element !is PsiFile)
      return element.parents(true)
        .takeWhile { it !is PsiFile }
        .takeWhileInclusive { it.hasSameTestAsParent() }
        .last()
    }

    /**
     * True only when the element starts at offset 0 in its parent and ends at the parent's length.
     */
    private fun PsiElement.hasSameTestAsParent(): Boolean =
      startOffsetInParent == 0 && textRangeInParent.endOffset == parent.textLength
  }
}
