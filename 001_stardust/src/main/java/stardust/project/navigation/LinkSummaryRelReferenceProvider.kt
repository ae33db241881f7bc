/*
 * Attaches an element-id reference to the rel attribute value of link-summary tags. All resolution
 * comes from ArticleElementIdReference.
 */
package stardust.project.navigation

import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.ProcessingContext
import stardust.util.PsiRefUtil

class LinkSummaryRelReferenceProvider : ArticleElementIdReferenceProviderBase() {
  override fun getPattern(): ElementPattern<*> {
    return PsiRefUtil.patternForValueOf("rel", "link-summary", false)
  }

  override fun getReferencesByElement(psiElement: PsiElement, processingContext: ProcessingContext): Array<PsiReference> {
    // Only XmlAttributeValue elements get a reference.
    return if (psiElement is XmlAttributeValue) {
      arrayOf(LinkSummaryRelReference(psiElement))
    } else emptyArray()
  }

  /**
   * No members are overridden, so it resolves exactly as its base class does.
   */
  class LinkSummaryRelReference(element: XmlAttributeValue) : ArticleElementIdReference<XmlAttributeValue>(element)

}
