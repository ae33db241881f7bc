/*
 * Offers attribute completion in the attribute block that follows a Markdown ATX heading. The
 * context check looks at the nearest non-whitespace element before the caret element's parent and
 * accepts the four ATX heading element types and the ATX header token. Value suggestions exist
 * only for collapsible, default-state, caps and ignore-vars, so id and title get names only.
 */
package stardust.project.completion.markdown

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import nebula.util.CapsUtils
import org.intellij.plugins.markdown.lang.MarkdownElementTypes
import org.intellij.plugins.markdown.lang.MarkdownTokenTypes

class MdChapterAttributesCompletionContributor : MdAttributeCompletionBase() {
    /**
     * Holds the value of every CapsUtils.CapsModifier constant, built once for each contributor
     * instance.
     */
    private val CAPS_VALUES: Set<String> =
        CapsUtils.CapsModifier.values()
                .map { capsModifier -> capsModifier.value }
                .toSet()
    override val attributes: Set<String>
        get() = setOf(
                "id", "title", "collapsible", "caps", "default-state", "ignore-vars")
    private final val CHAPTERS: Set<IElementType> = setOf(
        MarkdownElementTypes.ATX_1,
        MarkdownElementTypes.ATX_2,
        MarkdownElementTypes.ATX_3,
        MarkdownElementTypes.ATX_4,
        MarkdownTokenTypes.ATX_HEADER
    )

    override fun PsiElement.isInElementContext(): Boolean {
        // Whitespace between the heading and the block is skipped, so {id="x"} on the next line
        // still counts; if no such element exists, the null type is not in CHAPTERS and the check
        // gives false.
        val prevElement = PsiTreeUtil.skipWhitespacesBackward(this.parent)
        return CHAPTERS.contains(prevElement?.type())
    }

    override fun CompletionResultSet.fillAttributeValuesCompletionResults(attr: String, parameters: CompletionParameters) {
        when (attr) {
            "collapsible" -> fillDefaultCompletionResults(parameters, BOOLEAN_VALUES)
            "default-state" -> fillDefaultCompletionResults(parameters, DEFAULT_STATE_VALUES)
            "caps" -> fillDefaultCompletionResults(parameters, CAPS_VALUES)
            "ignore-vars" -> fillDefaultCompletionResults(parameters, BOOLEAN_VALUES)
        }
    }
}
