/*
 * Folds the tail of each <topic> tag in files for which isOurFile holds, from the end of its
 * content through the closing tag, and shows "-" in its place. Its regions share the topic root
 * folding group with the opening-tag builder, so both parts collapse and expand together. Their
 * default state comes from collapseTopicRootElement.
 */
package com.intellij.writerside.folding

import com.intellij.lang.ASTNode
import com.intellij.lang.folding.FoldingBuilderEx
import com.intellij.lang.folding.FoldingDescriptor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.endOffset
import com.intellij.psi.xml.XmlTag

import stardust.util.Writerside
import stardust.util.isOurFile

class TopicCloseElementFoldingBuilder : FoldingBuilderEx(), DumbAware {

  override fun buildFoldRegions(root: PsiElement, document: Document, quick: Boolean): Array<FoldingDescriptor> {
    if (!root.containingFile.isOurFile()) return FoldingDescriptor.EMPTY_ARRAY

    val descriptors = ArrayList<FoldingDescriptor>()

    PsiTreeUtil.findChildrenOfType(root, XmlTag::class.java).forEach { topicTag ->
      if (topicTag.name == "topic") {
        // Fold from the end of the tag content to the end of the closing tag
        val startOffset = topicTag.value.textRange.endOffset
        val endOffset = topicTag.endOffset
        // A region is added only when the start does not exceed the end, so a reversed range
        // produces no region.
        if (startOffset <= endOffset) {
          descriptors.add(
            FoldingDescriptor(
              topicTag.node,
              TextRange(
                startOffset,
                endOffset
              ),
              Writerside.wrsTopicRootElementFoldingGroup
            )
          )
        }
      }
    }

    if (descriptors.isEmpty()) return FoldingDescriptor.EMPTY_ARRAY
    return descriptors.toTypedArray()
  }

  /**
   * The same placeholder is used for every region this builder creates.
   */
  override fun getPlaceholderText(astNode: ASTNode): String = "-"

  override fun isCollapsedByDefault(astNode: ASTNode): Boolean =
    WrsCodeFoldingSettings.getInstance().state.collapseTopicRootElement

}
