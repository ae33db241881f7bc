/*
 * Folds the opening part of each <topic> tag, from the tag start up to the start of its content,
 * and labels it with the topic title in double quotes. It uses the same folding group and collapse
 * setting as the closing-tag builder, so the whole topic wrapper folds as one unit. The title
 * comes from the Article model for the current product when the file has one. Otherwise it comes
 * from the tag's title attribute.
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
import com.intellij.psi.util.startOffset
import com.intellij.psi.xml.XmlTag

import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.util.Writerside
import stardust.util.isOurFile

class TopicOpenElementFoldingBuilder : FoldingBuilderEx(), DumbAware {

  override fun buildFoldRegions(root: PsiElement, document: Document, quick: Boolean): Array<FoldingDescriptor> {
    if (!root.containingFile.isOurFile()) return FoldingDescriptor.EMPTY_ARRAY

    val descriptors = ArrayList<FoldingDescriptor>()

    PsiTreeUtil.findChildrenOfType(root, XmlTag::class.java).forEach { topicTag ->
      if (topicTag.name == "topic") {
        // Fold the opening tag up to the start of its content
        val startOffset = topicTag.startOffset
        // The value range starts right after the opening tag's '>'. For example, a tag at offset 0
        // whose content begins at 42 folds 0 to 42, which covers '<topic', its attributes and '>'.
        val endOffset = topicTag.value.textRange.startOffset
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

  override fun getPlaceholderText(astNode: ASTNode): String? {
    val topicTag = astNode.getPsi(XmlTag::class.java)
    if (topicTag.name != "topic") return null

    // The current product is passed to getTitle, so the label can differ between products of the
    // same project.
    val article = Article.getInstance(topicTag.containingFile)
    val currentInstance = HelpSolution.getInstance(topicTag.project).currentProduct
    // With no Article for the file, the raw title attribute is used as written.
    val title = if (article == null) topicTag.getAttributeValue("title") else article.getTitle(currentInstance)
    return "\"$title\""
  }

  override fun isCollapsedByDefault(astNode: ASTNode): Boolean =
    WrsCodeFoldingSettings.getInstance().state.collapseTopicRootElement

}
