/*
 * Base of tag-name completion for one kind of Writerside file. It answers only in files whose XML
 * extension the subclass accepts through isSuitable, and offers the elements the schema allows at
 * the typed tag: the children of the parent tag's element, or the root elements for a root tag.
 * Names in deprecatedTags are left out. Each name gets the subclass's insert handler, which writes
 * the required attributes, sub-tags and closing tag.
 */
package com.intellij.writerside.xml

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.xml.XmlTag
import com.intellij.xml.XmlElementDescriptor
import com.intellij.xml.XmlExtension
import com.intellij.xml.XmlTagNameProvider

abstract class WrsTagNameProvider : XmlTagNameProvider {

  /** Tag names that are still understood but no longer offered. */
  protected open val deprecatedTags: Set<String> = emptySet()

  protected abstract fun createInsertHandler(): InsertHandler<LookupElement>

  /** Whether the extension picked for the file is the one this provider serves; false for null. */
  protected abstract fun XmlExtension?.isSuitable(): Boolean

  override fun addTagNameVariants(elements: MutableList<LookupElement>, tag: XmlTag, prefix: String) {
    val file = tag.containingFile ?: return
    if (!XmlExtension.getExtension(file).isSuitable()) return

    val candidates = candidateDescriptors(tag)
    // One insert handler serves every name offered at this tag.
    val insertHandler = createInsertHandler()
    candidates
      .mapNotNull { it.getDefaultName() ?: it.getName() }
      .filter { it !in deprecatedTags }
      .distinct()
      .forEach { name ->
        elements.add(LookupElementBuilder.create(name).withInsertHandler(insertHandler))
      }
  }

  /**
   * Inside another tag, the elements that tag's descriptor allows; for a root tag, the element of
   * the schema the tag itself is described by.
   */
  private fun candidateDescriptors(tag: XmlTag): List<XmlElementDescriptor> {
    val parentTag = tag.parentTag
    if (parentTag != null) {
      val parentDescriptor = parentTag.descriptor ?: return emptyList()
      return parentDescriptor.getElementsDescriptors(parentTag)?.toList().orEmpty()
    }
    return listOfNotNull(tag.descriptor)
  }
}
