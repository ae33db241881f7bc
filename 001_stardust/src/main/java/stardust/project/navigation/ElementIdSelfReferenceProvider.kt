/*
 * Makes the value of an id attribute resolve to itself, so the IDE treats it as a declaration that
 * other references can point at. The nested contributor creates one provider and registers it for
 * "id" attribute values, guarded by the provider's filter. The filter accepts an element only when
 * its containing file passes isOurFile and the element matches the pattern built from "id" and the
 * set holding "topic". For each accepted XmlAttributeValue, getReferencesByElement returns one
 * self-resolving reference.
 */
package stardust.project.navigation

import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.filters.ElementFilter
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.ProcessingContext
import com.intellij.xml.util.XmlUtil

import stardust.util.PsiRefUtil
import stardust.util.isOurFile

class ElementIdSelfReferenceProvider : StardustReferenceProviderBase() {

  override fun getPattern(): ElementPattern<*> = PsiRefUtil.patternForValueOf("id", setOf("topic"), false, false)

  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    // an id attribute value resolves to itself
    return if (element is XmlAttributeValue) {
      // Because resolve returns the reference's own element, the id value is both where the
      // reference starts and where it points.
      arrayOf(object : PsiReferenceBase<PsiElement>(element) {
        override fun resolve(): PsiElement = element
      })
    }
    else {
      PsiReference.EMPTY_ARRAY
    }
  }

  class ElementIdSelfReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
      val provider = ElementIdSelfReferenceProvider()
      // The same provider instance is used for both the filter and the references, so both use the
      // same pattern.
      XmlUtil.registerXmlAttributeValueReferenceProvider(
        registrar, arrayOf("id"), provider.filter, true, provider)
    }
  }

  val filter: ElementFilter
    get() {
      // accepts only elements in our files that match the pattern
      return object : ElementFilter {
        override fun isAcceptable(element: Any, context: PsiElement?): Boolean {
          // The cast requires a PsiElement; any other object passed here makes it throw.
          val file: PsiFile = (element as PsiElement).containingFile
          return (file.isOurFile() && pattern.accepts(element))
        }

        /**
         * Every class hint passes, so all filtering happens in isAcceptable.
         */
        override fun isClassAcceptable(hintClass: Class<*>?) = true
      }
    }

}
