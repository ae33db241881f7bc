/*
 * Supplies media-file symbol references for attribute values in XML documents. For each value it
 * finds the owning attribute and tag and skips external links. It then chooses the reference class
 * from the pair of tag name and attribute name: image, icon, video or config image. Each value
 * gets at most one reference, and any other tag or attribute gets none.
 */
package com.intellij.writerside.navigation.media

import com.intellij.model.Symbol
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceProvider
import com.intellij.model.search.SearchRequest
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.util.getValueTextRangeInElement
import nebula.util.Utils

/**
 * Attribute names whose values are media paths, grouped by tag; other attributes on these tags are
 * ignored.
 */
private val IMG_IMAGE_ATTRIBUTES = setOf("src", "preview-src", "dark-src")
/**
 * The video tag's src is handled separately as a video, so only the preview counts as an image
 * here.
 */
private val VIDEO_IMAGE_ATTRIBUTES = setOf("preview-src")
private val ICON_IMAGE_ATTRIBUTES = setOf("src", "dark-src")
private val CARD_ATTRIBUTES = setOf("icon", "image")
/**
 * Shared by both the notice and link tags.
 */
private val FOOTER_LINK_ATTRIBUTES = setOf("icon")

internal class XmlMediaFileSymbolReferenceProvider : PsiSymbolReferenceProvider {

  override fun getReferences(element: PsiExternalReferenceHost, hints: PsiSymbolReferenceHints): Collection<WritersideMediaFileSymbolReference> {
    if (element !is XmlAttributeValue) return emptyList()

    // The search is strict, so it starts at the value's parent; a value outside an attribute or a
    // tag gets no references.
    val attribute = PsiTreeUtil.getParentOfType(element, XmlAttribute::class.java, true) ?: return emptyList()
    val tag = PsiTreeUtil.getParentOfType(attribute, XmlTag::class.java, true) ?: return emptyList()

    val tagName = tag.localName
    val attributeName = attribute.localName
    val path = element.value

    // External links do not point at local media files, so no reference is created.
    if (Utils.isExternalLink(path)) {
      return emptyList()
    }

    val references = mutableListOf<WritersideMediaFileSymbolReference>()
    // The range of the value text within this element; the reference later shifts it by the
    // element's offset to locate the path in the document.
    val range = element.getValueTextRangeInElement()

    // For example, video with src="a.mp4" and preview-src="a.png" yields a video reference for the
    // first value and an image reference for the second.
    when(tagName) {
      "img" -> if (attributeName in IMG_IMAGE_ATTRIBUTES) {
        references.add(WritersideImageSymbolReference(element, range, path))
      }
      "icon" -> if (attributeName in ICON_IMAGE_ATTRIBUTES) {
        references.add(WritersideIconSymbolReference(element, range, path))
      }
      "card" -> if (attributeName in CARD_ATTRIBUTES) {
        references.add(WritersideImageSymbolReference(element, range, path))
      }
      "video" -> when(attributeName) {
        "src" -> references.add(WritersideVideoSymbolReference(element, range, path))
        in VIDEO_IMAGE_ATTRIBUTES -> references.add(WritersideImageSymbolReference(element, range, path))
      }
      "notice", "link" -> if (attributeName in FOOTER_LINK_ATTRIBUTES) {
        // Icons on notice and link tags use the config image reference rather than the plain image
        // reference.
        references.add(WritersideConfigImageSymbolReference(element, range, path))
      }
    }

    return references
  }

  // Returning no search requests means these symbols are not searched for usages through this
  // provider.
  override fun getSearchRequests(project: Project, target: Symbol): Collection<SearchRequest> = emptyList()
}
