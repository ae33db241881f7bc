/*
 * Makes the topic attribute of toc-element tags a reference to an article id. The nested
 * TocElementIdReference only subtypes ArticleIdReference and inherits its resolution.
 */
package stardust.project.navigation

import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext
import stardust.util.PsiRefUtil

class TocElementTopicReferenceProvider : ArticleIdReferenceProviderBase() {

  override fun getPattern(): ElementPattern<out PsiElement> {
    return PsiRefUtil.patternForValueOf("topic", "toc-element", false)
  }

  override fun getReferencesByElement(psiElement: PsiElement, processingContext: ProcessingContext): Array<PsiReference> =
    arrayOf(TocElementIdReference(psiElement))

  class TocElementIdReference(element: PsiElement) : ArticleIdReference(element)
}
