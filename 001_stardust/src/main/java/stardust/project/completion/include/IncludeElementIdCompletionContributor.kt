/*
 * Completes the element-id attribute of include tags with element ids declared in a target
 * product. The target is the product named in the tag's from attribute, or the current file's
 * product when from is blank, found in HelpSolution's product list. Each declared element with a
 * non-blank id and isWithRealId becomes an item labeled with the product name. A missing tag, id
 * or product ends the call with no items.
 */
package stardust.project.completion.include

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.util.text.StringUtil
import com.intellij.patterns.ElementPattern
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ProcessingContext
import stardust.project.HelpSolution
import stardust.project.completion.StardustCompletionContributor
import stardust.project.dom.config.containers.ProductProfile
import stardust.util.PsiRefUtil

class IncludeElementIdCompletionContributor : StardustCompletionContributor() {
    override fun getElementPattern(): ElementPattern<*> {
        return PsiRefUtil.patternForValueOf("element-id", "include", true)
    }

    override fun addCompletions(completionParameters: CompletionParameters, processingContext: ProcessingContext, completionResultSet: CompletionResultSet) {
        // The nearest enclosing tag of the caret is the include tag whose element-id value is
        // being edited.
        val tagIfFrom = PsiTreeUtil.getParentOfType(completionParameters.position, XmlTag::class.java) ?: return

        val idOrThis = getProductIdOrThis(tagIfFrom) ?: return

        val targetProduct = getTargetProduct(completionParameters, idOrThis) ?: return
        addLookupsFor(completionResultSet, targetProduct)
    }

    private fun addLookupsFor(resultSet: CompletionResultSet, targetProduct: ProductProfile) {
        targetProduct.root?.declaredElemensAsList?.forEach {
            val elementId = it.getProperty("id")
            // Elements with a blank id or without isWithRealId are skipped. The blank check is
            // what makes the !! below hold.
            if (!StringUtil.isEmptyOrSpaces(elementId) && it.isWithRealId) {
                resultSet.addLookupById(elementId!!, targetProduct.name)
            }
        }
    }

    /**
     * Returns the first product whose id value equals id, or null when none does.
     */
    private fun getTargetProduct(completionParameters: CompletionParameters, id: String?) =
            HelpSolution.getInstance(completionParameters.position.project).productList().find { id == it.id.stringValue }

    private fun getProductIdOrThis(tag: XmlTag): String? {
        var pid = tag.getAttributeValue("from")
        // A blank from falls back to the root tag's id, resolved through getProductById. For
        // example, from="" in a file whose root id is "a" yields the id of the product
        // getProductById("a") returns, or null.
        if (StringUtil.isEmptyOrSpaces(pid)) {
            pid = HelpSolution.getInstance(tag.project).getProductById(tag.getCurrentProductId())?.id?.stringValue
        }
        return pid
    }
}
