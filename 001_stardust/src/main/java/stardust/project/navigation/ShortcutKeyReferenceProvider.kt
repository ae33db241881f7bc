/*
 * Links the key attribute of shortcut tags to the action declaration it names in a product keymap.
 * The keymap product comes from the tag's from-keymap-of attribute, or else from the solution's
 * current product. That keymap is loaded through Nebula's cache for the current module. The action
 * is then looked up by getValue, which expands variables in the key, so a key containing variables
 * resolves under its expanded form.
 */
package stardust.project.navigation

import com.intellij.openapi.util.text.StringUtil
import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ProcessingContext
import com.intellij.writerside.nebula.services.withNebula
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.inspections.annotators.ContentConditionalAnnotator
import stardust.util.PsiRefUtil

class ShortcutKeyReferenceProvider : StardustReferenceProviderBase() {

  override fun getPattern(): ElementPattern<out PsiElement> {
    return PsiRefUtil.patternForValueOf("key", "shortcut", false)
  }

  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> =
    arrayOf(ShortcutKeyReference(element))

  class ShortcutKeyReference(element: PsiElement) : HelpModuleBasedReference(element), StardustContentReference {
    // Always null; resolve does the lookup instead.
    override fun extractFromModule(helpModule: HelpModule): PsiElement? { return null }

    override fun resolve(): PsiElement? {
      (element as? XmlAttributeValue)?.let { element ->
        val currentTag = PsiTreeUtil.getParentOfType(element, XmlTag::class.java) ?: return null
        // Keys in excluded conditional content resolve to themselves, so they are not flagged as
        // unresolved.
        if (ContentConditionalAnnotator.isExcludedContent(currentTag)) return element

        val defaultProduct = HelpSolution.getInstance(element.project).currentProduct
        val productId = findTargetProductOrThis(defaultProduct, getTargetProduct(element))
        // The keymap is fetched or loaded for the chosen product id. A null keymap makes the whole
        // lookup give null.
        return element.project.withNebula { nebula ->
          productId?.let { nebula.solution.cacheStorage.keymap.getOrLoadItem(it, nebula.currentModule) }
        }?.findActionDeclarationPsi(element.project, value)
      }

      return null
    }

    private fun getTargetProduct(element: XmlAttributeValue): String? {
      val parentTag = PsiTreeUtil.getParentOfType(element, XmlTag::class.java)
      return parentTag?.getAttributeValue("from-keymap-of")
    }

    // A null, empty or whitespace-only from-keymap-of selects the current product's id, or an
    // empty string when there is no current product. For example, from-keymap-of=" " uses the
    // current product's id.
    private fun findTargetProductOrThis(defaultProduct: ProductProfile?, targetProduct: String?): String? =
      if (StringUtil.isEmptyOrSpaces(targetProduct)) defaultProduct?.id?.stringValue ?: ""
      else targetProduct

    override fun getValue(): String {
      val element = element
      return (element as? XmlAttributeValue)?.let { interpolateKey(it) } ?: super.getValue()
    }

    // Variables are expanded against helpModule first, then fallbackModule. With neither module,
    // the raw attribute value is used.
    private fun interpolateKey(element: XmlAttributeValue): String? {
      if (helpModule != null) {
        return element.interpolateVariables(helpModule)
      } else if (fallbackModule != null) {
        return element.interpolateVariables(fallbackModule)
      }

      return element.value
    }
  }
}
