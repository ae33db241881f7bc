/*
 * Gives each tag with the configured local name one reference over its text value. It points to a
 * web URL when the text is an external link and to a local media file otherwise.
 */
package stardust.project.navigation

import com.intellij.openapi.paths.WebReference
import com.intellij.openapi.util.TextRange
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.XmlPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ProcessingContext
import stardust.util.Utils

open class ServiceImagesReferenceProvider(val tagName: String) : StardustReferenceProviderBase() {


  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    val currentTag = element as? XmlTag ?: return PsiReference.EMPTY_ARRAY
    val tagValue = currentTag.value ?: return PsiReference.EMPTY_ARRAY
    // Subtracting the tag's start offset turns the value's range in the file into a range relative
    // to the tag.
    val valueOffsetInComponentElement = tagValue.textRange.shiftLeft(element.textRange.startOffset)
    return arrayOf(createReference(element, valueOffsetInComponentElement))
  }

  override fun getPattern(): ElementPattern<XmlTag> = XmlPatterns.xmlTag().withLocalName(tagName)

  /**
   * The link check reads the same untrimmed substring that the reference covers, so the value
   * alone chooses between WebReference and ServiceImageReference.
   */
  fun createReference(element: PsiElement, rangeInElement: TextRange): PsiReference =
    if (Utils.isExternalLink(rangeInElement.substring(element.text))) WebReference(element, rangeInElement)
    else ServiceImageReference(element, rangeInElement)
}
