/*
 * Offers attribute completion in the attribute block that follows a Markdown block quote. Unlike
 * the other contributors, it starts from startAttributeBlockElement and inspects the element
 * before that element's parent. Values are suggested only for style and ignore-vars.
 */
package stardust.project.completion.markdown

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.intellij.plugins.markdown.lang.MarkdownElementTypes

class MdCitationAttributesCompletionContributor : MdAttributeCompletionBase() {
    override val attributes: Set<String>
        get() = setOf("style", "title", "ignore-vars")
    private val CITATION_STYLES: Set<String> = setOf("note", "warning", "tip")

    override fun PsiElement.isInElementContext(): Boolean {
        // The check fails at once when no start element is found.
        val startAttributeBlock = startAttributeBlockElement() ?: return false
        val prevElement = PsiTreeUtil.skipWhitespacesBackward(startAttributeBlock.parent)
        return prevElement?.type() == MarkdownElementTypes.BLOCK_QUOTE
    }

    override fun CompletionResultSet.fillAttributeValuesCompletionResults(attr: String, parameters: CompletionParameters) {
        when (attr) {
            "style" -> fillDefaultCompletionResults(parameters, CITATION_STYLES)
            "ignore-vars" -> fillDefaultCompletionResults(parameters, BOOLEAN_VALUES)
        }
    }
}
