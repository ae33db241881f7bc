/*
 * Puts a reference on the key attribute of property tags. It resolves the reference by checking
 * that the key exists in the bundle named by the tag's bundle attribute. The reference resolves to
 * itself, or to its tag, rather than to a declaration. Its only job is to mark keys as resolved or
 * unresolved.
 */
package stardust.project.navigation

import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ProcessingContext
import com.intellij.writerside.nebula.propmaps.IPropmapModel
import com.intellij.writerside.nebula.services.withNebula
import stardust.project.dom.inspections.annotators.ContentConditionalAnnotator
import stardust.util.PsiRefUtil

class PropertyBundleKeyReferenceProvider : StardustReferenceProviderBase() {

  override fun getPattern(): ElementPattern<out PsiElement> {
    return PsiRefUtil.patternForValueOf("key", "property", false)
  }

  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> =
    arrayOf(PropertyBundleKeyReference(element))

  class PropertyBundleKeyReference(element: PsiElement) : PsiReferenceBase<PsiElement>(element),
                                                          StardustContentReference {
    override fun resolve(): PsiElement? {
      val key = (element as XmlAttributeValue).value
      val tag = PsiTreeUtil.getParentOfType(element, XmlTag::class.java) ?: return null
      // Keys inside excluded conditional content resolve to their tag, so they are never reported
      // as unresolved.
      if (ContentConditionalAnnotator.isExcludedContent(tag)) return tag
      // A missing, empty or whitespace-only bundle attribute leaves the key unresolved.
      val bundleId = tag.getAttributeValue("bundle")?.takeIf { it.isNotBlank() } ?: return null
      val propertiesModel = element.project.withNebula { with(IPropmapModel) { it.findPropmapModelForPropertyTag(tag) } }

      // Only the key's existence matters: a found value resolves to the attribute value itself,
      // while a missing model or key gives null.
      propertiesModel?.findPropertyValue(bundleId, key) ?: return null
      return element
    }

    // Binding returns the element unchanged, so the key text is not rewritten.
    override fun bindToElement(element: PsiElement): PsiElement {
      return this.element
    }
  }
}
