package stardust.project.completion.markdown

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import org.intellij.plugins.markdown.lang.MarkdownElementTypes
import stardust.project.completion.CodeSnippetComponentCompletionProvider

/**
 * Offers attribute completion in the attribute block right after a fenced code block. It uses the
 * same backward whitespace skip from the caret element's parent, expecting CODE_FENCE. Boolean and
 * default-state values come from the shared sets, src is handed to
 * CodeSnippetComponentCompletionProvider, and the other listed attributes get name completion
 * only.
 */
class MdCodeBlockAttributesCompletionContributor : MdAttributeCompletionBase() {
    override val attributes: Set<String>
        get() = setOf(
            "collapsible",
            "default-state",
            "include-lines",
            "include-symbol",
            "prompt",
            "show-white-spaces",
            "disable-links",
            "collapsed-title",
            "collapsed-title-line-number",
            "validate",
            "src",
            "ignore-vars"
        )

    /**
     * Created once for each contributor and reused for every src completion.
     */
    private val srcCompletionProvider = CodeSnippetComponentCompletionProvider()

    override fun PsiElement.isInElementContext(): Boolean {
        val prevElement = PsiTreeUtil.skipWhitespacesBackward(this.parent)
        return prevElement?.type() == MarkdownElementTypes.CODE_FENCE
    }

    override fun CompletionResultSet.fillAttributeValuesCompletionResults(attr: String, parameters: CompletionParameters) {
        when (attr) {
            "collapsible" -> fillDefaultCompletionResults(parameters, BOOLEAN_VALUES)
            "default-state" -> fillDefaultCompletionResults(parameters, DEFAULT_STATE_VALUES)
            "src" -> srcCompletionProvider.addCompletionVariants(parameters, ProcessingContext(), this)
            "ignore-vars" -> fillDefaultCompletionResults(parameters, BOOLEAN_VALUES)
        }
    }
}
