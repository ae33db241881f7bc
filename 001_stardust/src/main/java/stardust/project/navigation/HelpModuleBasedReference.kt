/*
 * Base for references that resolve an XML attribute value by looking something up in a help
 * module. Both candidate modules are fixed at construction. One comes from the enclosing tag's
 * origin, the other is the current product's module. resolve requires an attribute value inside a
 * tag, calls the subclass's extractFromModule with the tag's module, and falls back to the product
 * module when that gives null.
 */
package stardust.project.navigation

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag

import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.util.PsiRefUtil

abstract class HelpModuleBasedReference @JvmOverloads constructor(
  element: PsiElement,
  rangeInElement: TextRange? = null
) : PsiReferenceBase<PsiElement>(element, rangeInElement), StardustContentReference {

  /**
   * This is read once per reference, so a later change of the current product is not seen by this
   * reference.
   */
  protected val fallbackModule: HelpModule? = HelpSolution.getInstance(element.project).currentProduct?.helpModule

  /**
   * With no enclosing tag this equals fallbackModule; with a tag whose origin is unknown it is
   * null, and resolve then uses only fallbackModule.
   */
  protected val helpModule: HelpModule? = if (currentTag == null) fallbackModule else currentTag?.let {
    PsiRefUtil.originOf(it, it.containingFile.project)
  }

  protected abstract fun extractFromModule(helpModule: HelpModule): PsiElement?

  protected val attributeValueElement: XmlAttributeValue?
    get() = element as? XmlAttributeValue

  val currentTag: XmlTag?
    get() = PsiTreeUtil.getParentOfType(element, XmlTag::class.java)

  override fun resolve(): PsiElement? {
    // When neither module is known, there is nothing to search.
    if (helpModule == null && fallbackModule == null) {
      return null
    }

    val xmlTag = currentTag

    if (attributeValueElement == null || xmlTag == null) {
      return null
    }

    return helpModule?.let {
      extractFromModule(it)
    } ?: fallbackModule?.let {
      extractFromModule(it)
    }
  }

  override fun bindToElement(element: PsiElement): PsiElement = this.element
}
