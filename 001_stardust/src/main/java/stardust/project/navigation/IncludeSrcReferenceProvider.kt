/*
 * Resolves the from attribute of include tags to the file it names, inside the help module
 * supplied by HelpModuleBasedReference. extractFromModule dispatches on the value's extension.
 * Tree names map to the file containing the matching product profile, and topic and md names map
 * to the article's PSI file. Excluded include tags resolve to themselves.
 */
package stardust.project.navigation

import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ProcessingContext
import com.intellij.writerside.nebula.services.withNebula
import com.intellij.writerside.util.resolveArticleIdReferenceToPsiFile
import stardust.project.HelpModule
import stardust.util.PsiRefUtil

class IncludeSrcReferenceProvider : ArticleIdReferenceProviderBase() {
  override fun getPattern(): ElementPattern<*> {
    return PsiRefUtil.patternForValueOf("from", "include", false)
  }

  /**
   * Every matched element gets a reference, with no check on its PSI type.
   */
  override fun getReferencesByElement(psiElement: PsiElement, processingContext: ProcessingContext): Array<PsiReference> {
    return arrayOf(IncludeSrcReference(psiElement))
  }

  class IncludeSrcReference(element: PsiElement) : HelpModuleBasedReference(element) {

    /**
     * Returns null when the attribute value is absent.
     */
    override fun extractFromModule(helpModule: HelpModule): PsiElement? {
      return attributeValueElement?.value?.let {
        when (it.fileExtension()) {
          "tree" -> findTreeByFileName(it)
          "topic" -> findTopicByFileName(it)
          "md" -> findTopicByFileName(it)
          else -> {
            // Without a known extension, only tree files can include other trees
            if (element.containingFile?.name?.endsWith("tree") == true) findTreeByFileName(it) else null
          }
        }
      }
    }

    /**
     * An excluded include tag resolves to itself. Otherwise the article id is resolved within the
     * current help module by name, falling back to xmlTag.ifNullableOrNull() when no file is
     * found.
     */
    private fun findTopicByFileName(articleName: String): PsiElement? {
      val xmlTag = attributeValueElement?.let { PsiTreeUtil.getParentOfType(it, XmlTag::class.java) } ?: return null
      if (xmlTag.isExcludedContent()) {
        return xmlTag
      }
      // With no help module this stays null and the nullable fallback decides the result.
      val featureFile = helpModule?.let {
        element.project.withNebula {
          it.resolveArticleIdReferenceToPsiFile(
            articleName,
            helpModule.name,
            (element as? PsiExternalReferenceHost)
          )
        }
      }

      return featureFile ?: xmlTag.ifNullableOrNull()
    }

    /**
     * The result is the file containing the product's XML element, or null if the module, product
     * or element is absent.
     */
    private fun findTreeByFileName(fileName: String): PsiFile? {
      val productProfileId = fileName.trimTreeExtension()
      return helpModule?.getProductById(productProfileId)?.xmlElement?.containingFile
    }

  }

}
