/*
 * Finds image paths written in Flexmark attributes of Markdown images and turns them into image
 * references hosted by the enclosing paragraph. getReferences runs a recursive visitor over the
 * paragraph. The visitor picks each link destination that sits inside an image, reads its
 * attributes, and records one reference for each non-empty preview-src or dark-src value. No
 * search requests are supplied.
 */
package com.intellij.writerside.navigation.media

import com.intellij.model.Symbol
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceProvider
import com.intellij.model.search.SearchRequest
import com.intellij.openapi.project.Project
import com.intellij.psi.util.parentOfType
import com.intellij.writerside.nebula.markdown.getFlexmarkAttributes
import org.intellij.plugins.markdown.lang.psi.MarkdownRecursiveElementVisitor
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownImage
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLinkDestination
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph

class MarkdownAttributeImageReferenceProvider : PsiSymbolReferenceProvider {
  override fun getReferences(element: PsiExternalReferenceHost, hints: PsiSymbolReferenceHints): Collection<WritersideMediaFileSymbolReference> {
    // Only paragraphs host these references, so any other element yields an empty list.
    if (element !is MarkdownParagraph) return emptyList()
    val visitor = ImageReferenceVisitor(element)
    element.accept(visitor)
    return visitor.references
  }

  override fun getSearchRequests(project: Project, target: Symbol): Collection<SearchRequest> {
    return emptyList()
  }

  private class ImageReferenceVisitor(val paragraph: MarkdownParagraph) : MarkdownRecursiveElementVisitor() {
    val references = mutableListOf<WritersideImageSymbolReference>()
    companion object {
      private val FLEXMARK_IMAGE_ATTRIBUTE_NAMES = setOf("preview-src", "dark-src")
    }

    override fun visitLinkDestination(linkDestination: MarkdownLinkDestination) {
      // Destinations that are not inside an image, such as plain links, are skipped.
      linkDestination.parentOfType<MarkdownImage>(withSelf = false) ?: return
      linkDestination.getFlexmarkAttributes()
        .filter { it.name in FLEXMARK_IMAGE_ATTRIBUTE_NAMES }
        .forEach { attr ->
          val attributeRange = attr.valueRange
          // An empty value, as in dark-src="", produces no reference.
          if (attributeRange.isEmpty) return@forEach
          // References are hosted by the paragraph, so the range is made relative to it
          val nameRangeInParagraph = attributeRange.shiftLeft(paragraph.textOffset)
          // Example: a value spanning offsets 120..131, in a paragraph with text offset 100, is
          // stored as 20..31 and paired with the raw attribute value.
          references.add(WritersideImageSymbolReference(paragraph, nameRangeInParagraph, attr.value))
        }

    }
  }
}
