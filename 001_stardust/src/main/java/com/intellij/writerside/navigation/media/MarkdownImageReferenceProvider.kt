/*
 * Creates an image reference on the destination of a Markdown image, such as the path in
 * ![alt](path). getReferences rebuilds the full path text from the siblings that follow the
 * opening parenthesis and strips any surrounding angle brackets. It returns nothing for external
 * links. The reference range is computed from the destination's own text, not from the rebuilt
 * path.
 */
package com.intellij.writerside.navigation.media

import com.intellij.model.Symbol
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceProvider
import com.intellij.model.search.SearchRequest
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.util.findParentOfType
import com.intellij.psi.util.siblings
import nebula.util.Utils
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownImage
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLinkDestination

class MarkdownImageReferenceProvider : PsiSymbolReferenceProvider {
  override fun getReferences(element: PsiExternalReferenceHost, hints: PsiSymbolReferenceHints): Collection<WritersideMediaFileSymbolReference> {
    if (element is MarkdownLinkDestination) {
      // Destinations that are not inside an image produce no reference.
      element.findParentOfType<MarkdownImage>() ?: return emptyList()
      val linkPath = computeImagePath(element)
      val imagePath = computeLinkRange(linkPath).substring(linkPath)
      val rangeInElement = computeLinkRange(element.text)
      if (Utils.isExternalLink(imagePath)) {
        return emptyList()
      }
      return listOf(WritersideImageSymbolReference(element, rangeInElement, imagePath))
    }
    return emptyList()
  }

  private fun computeImagePath(element: MarkdownLinkDestination): String {
    // The path spans from just after the opening "(" up to the end of the link destination
    val leftBound = element.siblings(forward = false, withSelf = false)
                      .takeWhile { it !is LeafPsiElement || it.text != "(" }
                      .lastOrNull() ?: element
    // If the token just before the destination is "(", or there are no earlier siblings, the left
    // bound is the destination itself, so the range covers only its own text.
    val parent = element.parent
    val rangeInParent = TextRange(leftBound.startOffsetInParent, element.textRangeInParent.endOffset)
    return rangeInParent.substring(parent.text)
  }

  private fun computeLinkRange(linkDestinationText: String): TextRange {
    // Example: "<img/a.png>" has length 11, which gives range 1..10 and the path img/a.png. Text
    // that lacks either bracket keeps its full range.
    if (linkDestinationText.startsWith("<") && linkDestinationText.endsWith(">")) {
      return TextRange(1, linkDestinationText.length - 1)
    }
    return TextRange(0, linkDestinationText.length)
  }

  override fun getSearchRequests(project: Project, target: Symbol): Collection<SearchRequest> {
    return emptyList()
  }
}
