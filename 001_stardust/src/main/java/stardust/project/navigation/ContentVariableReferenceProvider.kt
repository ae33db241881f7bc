/*
 * Supplies PSI references for variable names written inside XML tag text and attribute values, so
 * each name can resolve to the element that defines it. getReferencesByElement picks the text to
 * scan and the offset its ranges need, and createReferencesForVars asks the nebula model whether
 * that position ignores variables and chooses a help module. createReference then builds
 * references that resolve lazily: first to the nearest matching var tag, then to predefined
 * variables, then to the module's variables, and finally to the element itself in excluded content
 * or library topics.
 */
package stardust.project.navigation

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlTagChild
import com.intellij.psi.xml.XmlText
import com.intellij.util.ProcessingContext
import com.intellij.writerside.nebula.services.withNebula
import nebula.util.TokenFilter
import nebula.util.varFiltered
import nebula.util.getSiblings
import nebula.util.PredefinedVariables
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.inspections.annotators.ContentConditionalAnnotator
import stardust.project.dom.shared.ValueUtils

class ContentVariableReferenceProvider : PsiReferenceProvider() {

    /**
     * Base for the per-variable references; a rename rewrites the underlying XML before the
     * default rename runs.
     */
    abstract class ContentVariableReference(element: PsiElement, rangeInElement: TextRange?) : PsiReferenceBase<PsiElement>(element, rangeInElement, false) {
        override fun bindToElement(element: PsiElement): PsiElement = getElement()
        override fun handleElementRename(newElementName: String): PsiElement {
            // When the element at the reference start is a text node, its whole value is replaced;
            // when it is an attribute value, the owning attribute's value is replaced instead.
            val at = element.findElementAt(rangeInElement.startOffset)
            if (at is XmlText) {
                at.value = newElementName
            } else if (at is XmlAttributeValue) {
                (at.parent as XmlAttribute).value = newElementName
            }
            return super.handleElementRename(newElementName)
        }
    }

    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        if (element is XmlTag) {
            val result = mutableListOf<PsiReference>()
            // Each text child is scanned on its own, and its offset inside the tag is used as
            // padding so that ranges are relative to the tag.
            for (xmlText in element.value.textElements) {
                result.addAll(createReferencesForVars(element, xmlText, xmlText.text, xmlText.startOffsetInParent))
            }

            if (result.isEmpty()) {
                return PsiReference.EMPTY_ARRAY
            }
            return result.toTypedArray()
        } else if (element is XmlAttributeValue) {
            val nearestXmlTag = PsiTreeUtil.getParentOfType(element, XmlTag::class.java, false) ?: return PsiReference.EMPTY_ARRAY
            // Padding 1 skips the opening quote, so a name at index 0 of the value starts at
            // offset 1 of the attribute value element; the enclosing tag serves as the position
            // for the model lookup and the var search.
            val result = createReferencesForVars(element, nearestXmlTag, element.value, 1)
            if (result.isEmpty()) {
                return PsiReference.EMPTY_ARRAY
            }
            return result.toTypedArray()
        }
        return PsiReference.EMPTY_ARRAY
    }

    private fun createReferencesForVars(element: PsiElement, xmlTag: XmlTagChild, textToMatch: String, offsetPadding: Int): List<ContentVariableReference> {
        // Text without variables returns before any project service is touched.
        val varNamesToProcess = ValueUtils.getVariableNames(textToMatch)
        if (varNamesToProcess.isEmpty()) {
            return emptyList()
        }
        val solution = HelpSolution.getInstance(element.project)
        val currentProduct = solution.currentProduct ?: return emptyList()

        // A missing article, product id, root or model element at the tag offset all mean the
        // variables are ignored.
        val varsTreatment: VariablesTreatment = element.project.withNebula {
            val article = it.findArticleForPsiElement(element) ?: return@withNebula VariablesTreatment.IgnoreVars
            val productId = currentProduct.id.stringValue ?: return@withNebula VariablesTreatment.IgnoreVars
            val root = article.getRoot(productId) ?: return@withNebula VariablesTreatment.IgnoreVars
            val modelElement = root.findElementByOffset(xmlTag.textOffset) ?: return@withNebula VariablesTreatment.IgnoreVars
            if (modelElement.shouldIgnoreVars()) {
                return@withNebula VariablesTreatment.IgnoreVars
            } else {
                return@withNebula VariablesTreatment.ProcessVars(currentProduct.helpModule?.name)
            }
        }
        // The module comes from the product's help module name, falling back to the product's
        // containing module; with neither, no references are made.
        val module = when (varsTreatment) {
            VariablesTreatment.IgnoreVars -> return emptyList()
            is VariablesTreatment.ProcessVars -> solution.getHelpModuleByName(varsTreatment.moduleName) ?: currentProduct.containingModule ?: return emptyList()
        }

        return varNamesToProcess.map {
            // Example: a name of length 7 at location 4 with padding 1 gets the range 5 to 12.
            val range = TextRange(offsetPadding + it.location, offsetPadding + it.location + it.name.length)
            createReference(it, xmlTag, element, currentProduct, range, module)
        }
    }


    /**
     * Walks from this node up through parent tags; at each level its siblings, filtered by the
     * current product and the alias context, are searched for a tag whose name attribute matches,
     * so the closest level wins.
     */
    private fun XmlTagChild.getNearestVarTag(currentProduct: ProductProfile, name: String): PsiElement? {
        val aliasContext = currentProduct.helpModule?.aliasContext
        val currentProductFilter = TokenFilter.from(currentProduct.id.stringValue, null)
        var currentElement: XmlTagChild? = this
        while (currentElement != null) {
            val varSiblingTag = currentElement.getSiblings().varFiltered(currentProductFilter, aliasContext).firstOrNull { name == it.getAttributeValue("name") }
            if (varSiblingTag != null) return varSiblingTag
            currentElement = currentElement.parentTag
        }
        return null
    }

    /**
     * True when this node or any ancestor tag reports ignoreVars.
     */
    private fun XmlTagChild.shouldIgnoreVars(): Boolean {
        var currentElement: XmlTagChild? = this
        while (currentElement != null) {
            if (currentElement.ignoreVars()) return true
            currentElement = currentElement.parentTag
        }
        return false
    }

    private fun createReference(variableInfo: ValueUtils.VariableInfo, xmlTag: XmlTagChild, psiElement: PsiElement, currentProduct: ProductProfile, range: TextRange, module: HelpModule) = object : ContentVariableReference(psiElement, range) {
        // Resolution runs on each call, so it follows the current state of the tree.
        override fun resolve(): PsiElement? {
            val nearestVarTag = xmlTag.getNearestVarTag(currentProduct, variableInfo.name)
            if (nearestVarTag != null) {
                return nearestVarTag
            }
            val productRoot = currentProduct.root ?: return null
            if (PredefinedVariables.PREDEFINED_VARS.contains(variableInfo.name)) {
                return productRoot.baseElement
            }
            // With duplicate names, the last module variable in the list wins.
            val moduleVariable = module.variables?.run { vars.lastOrNull { variableInfo.name == it.name() } }
            if (moduleVariable != null) {
                return moduleVariable.referenceElement
            }

            // Names found nowhere resolve to the element itself in excluded content or library
            // topics, instead of null.
            return if (ContentConditionalAnnotator.isExcludedContent(psiElement) || isLibrary(xmlTag)) psiElement else null
        }
    }

    private fun isLibrary(xmlTag: XmlTagChild): Boolean {
        // A library is an outermost topic tag with is-library set to "true".
        val topmostXmlTag = PsiTreeUtil.getTopmostParentOfType(xmlTag, XmlTag::class.java) ?: return false
        return topmostXmlTag.name == "topic" && "true" == topmostXmlTag.getAttributeValue("is-library")
    }

    private sealed class VariablesTreatment {
        data object IgnoreVars : VariablesTreatment()
        /**
         * A null module name is passed as-is to getHelpModuleByName.
         */
        data class ProcessVars(var moduleName: String?) : VariablesTreatment()
    }
}
