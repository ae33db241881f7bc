/*
 * Completes the from attribute of include tags, in the plugin's non-topic files, with the ids of
 * every product in HelpSolution except the current file's own product. addCompletions reads the
 * current product id from the root tag of the file. addAllExcept filters the product list by that
 * id and passes each remaining product to addLookupsFor, which adds its id through addLookupById.
 */
package stardust.project.completion.include

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.XmlPatterns.xmlAttribute
import com.intellij.patterns.XmlPatterns.xmlAttributeValue
import com.intellij.patterns.XmlPatterns.xmlTag
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ProcessingContext
import stardust.project.HelpSolution
import stardust.project.completion.StardustCompletionContributor
import stardust.project.dom.config.containers.ProductProfile
import stardust.util.PsiRefUtil

class IncludeFromCompletionContributor : StardustCompletionContributor() {
    /**
     * The pattern nests caret leaf, attribute value, from attribute and include tag, so a from
     * attribute on another tag, or a value outside the plugin's non-topic files, does not trigger
     * it.
     */
    override fun getElementPattern() =
            psiElement().withParent(
                    xmlAttributeValue()
                            .withParent(
                                    xmlAttribute("from").withParent(
                                            xmlTag().withLocalName("include")))
                            .inFile(PsiRefUtil.OUR_NON_TOPIC_FILE))


    override fun addCompletions(completionParameters: CompletionParameters, processingContext: ProcessingContext, completionResultSet: CompletionResultSet) {
        // Without an enclosing tag the call adds nothing.
        val tag = PsiTreeUtil.getParentOfType(completionParameters.position, XmlTag::class.java) ?: return
        addAllExcept(completionResultSet, getCurrentProductId(tag), completionParameters)
    }

    /**
     * The product list is filtered by comparing each product's id value with id. For example,
     * products a, b and c with a current root id of b give items a and c.
     */
    private fun addAllExcept(resultSet: CompletionResultSet, id: String?, completionParameters: CompletionParameters) {
        HelpSolution
                .getInstance(completionParameters.position.project)
                .productList()
                .filter { it.id.stringValue != id }
                .forEach { productProfile ->
                    addLookupsFor(resultSet, productProfile)
                }
    }


    private fun addLookupsFor(resultSet: CompletionResultSet, targetProduct: ProductProfile) {
        // A product whose id value is null adds no item. The product name becomes the grayed type
        // text.
        targetProduct.id?.stringValue?.let { prodId ->
            resultSet.addLookupById(prodId, targetProduct.name)
        }
    }

    /**
     * Here the current product id is taken from the root tag's id attribute, not from the
     * file name.
     */
    private fun getCurrentProductId(tag: XmlTag) = (tag.containingFile as? XmlFile)?.rootTag?.getAttributeValue("id")
}
