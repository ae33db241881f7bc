/*
 * Makes the start-page attribute of instance-profile tags a reference to an article id. The nested
 * TocElementIdReference inherits all of its resolution from ArticleIdReference.
 */
package stardust.project.navigation

import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext
import stardust.util.PsiRefUtil

class StartPageReferenceProvider : ArticleIdReferenceProviderBase() {

  override fun getPattern(): ElementPattern<out PsiElement> {
    return PsiRefUtil.patternForValueOf("start-page", "instance-profile", false)
  }

  override fun getReferencesByElement(psiElement: PsiElement, processingContext: ProcessingContext): Array<PsiReference> =
    arrayOf(TocElementIdReference(psiElement))

  /**
   * Adds no behaviour; it only gives this provider's references their own type.
   */
  class TocElementIdReference(element: PsiElement) : ArticleIdReference(element)
}
