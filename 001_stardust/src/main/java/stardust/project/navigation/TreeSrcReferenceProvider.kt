/*
 * Resolves the src attribute of an instance tag, which names the tree file of an instance in the
 * module configuration, to that tree file.
 */
package stardust.project.navigation

import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext
import stardust.project.HelpModule
import stardust.util.PsiRefUtil

class TreeSrcReferenceProvider : StardustReferenceProviderBase() {
  override fun getPattern(): ElementPattern<*> {
    return PsiRefUtil.patternForValueOf("src", "instance", false)
  }

  override fun getReferencesByElement(psiElement: PsiElement, processingContext: ProcessingContext): Array<PsiReference> {
    return arrayOf(TreeSrcReference(psiElement))
  }

  class TreeSrcReference(element: PsiElement) : HelpModuleBasedReference(element) {

    /**
     * Tree files are found through their product, whose id is the file name without the tree
     * extension; for example "docs.tree" resolves to the file of product "docs".
     */
    override fun extractFromModule(helpModule: HelpModule): PsiElement? {
      val fileName = attributeValueElement?.value?.takeIf { it.isNotBlank() } ?: return null
      return helpModule.getProductById(fileName.trimTreeExtension())?.xmlElement?.containingFile
    }
  }
}
