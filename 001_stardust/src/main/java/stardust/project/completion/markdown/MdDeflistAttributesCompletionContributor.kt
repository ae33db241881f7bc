/*
 * Completes attribute names and values in an attribute block "{...}" that stands just before a
 * Markdown definition list. isInElementContext takes the element ending the block and checks that
 * a term, a colon and a definition follow it. Value suggestions are then chosen per attribute name
 * from fixed sets.
 */
package stardust.project.completion.markdown

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import java.util.SortedSet
import nebula.core.content.article.tags.Deflist
import nebula.core.content.article.tags.Sortable
import org.intellij.plugins.markdown.lang.MarkdownTokenTypes

/**
 * Attribute completion for md-definitions /lists
 */
class MdDeflistAttributesCompletionContributor : MdAttributeCompletionBase() {
    private val DEFLIST_TYPES: Set<String> =
        setOf(Deflist.Style.NARROW.value, Deflist.Style.WIDE.value, Deflist.Style.MEDIUM.value, Deflist.Style.COMPRESSED.value)
    /**
     * Kept as a sorted set, so sort types are offered in alphabetical order.
     */
    private val SORTED_VALUES: SortedSet<String> = Sortable.SortType.values().map { it.value }.toSortedSet()
    /**
     * "id" has no branch in fillAttributeValuesCompletionResults, so this class adds no values for
     * it.
     */
    override val attributes = setOf(
        "type", "default-state", "collapsible", "sorted", "id", "ignore-vars"
    )

    override fun PsiElement.isInElementContext() =
        endAttributeBlockElement()?.let {
            hasDeflistBefore(it)
        } ?: false

    override fun CompletionResultSet.fillAttributeValuesCompletionResults(
        attr: String,
        parameters: CompletionParameters
    ) {
        when (attr) {
            "collapsible" -> fillDefaultCompletionResults(parameters, BOOLEAN_VALUES)
            "sorted" -> fillDefaultCompletionResults(parameters, SORTED_VALUES)
            "default-state" -> fillDefaultCompletionResults(parameters, DEFAULT_STATE_VALUES)
            "type" -> fillDefaultCompletionResults(parameters, DEFLIST_TYPES)
            "ignore-vars" -> fillDefaultCompletionResults(parameters, BOOLEAN_VALUES)
        }
    }

    /**
     * Matches a term, a colon and then a definition. For "{type=\"wide\"}" followed by "Term" on
     * one line and ": Meaning" on the next, the TEXT token "Term", then the COLON, then the TEXT
     * token "Meaning" are found, skipping whitespace between them.
     */
    private fun hasDeflistBefore(psi: PsiElement): Boolean {
        val possibleTerm = PsiTreeUtil.skipWhitespacesForward(psi)
        if (possibleTerm?.type() != MarkdownTokenTypes.TEXT) {
            return false
        }
        // possibleTerm is non-null here, since the type check above already returned on null.
        val possibleColon: PsiElement? = possibleTerm?.let { findColonForward(it) }
        if (possibleColon != null) {
            val possibleDef: PsiElement? = PsiTreeUtil.skipWhitespacesForward(possibleColon)
            return possibleDef?.type() == MarkdownTokenTypes.TEXT
        }
        return false
    }

    /**
     * Walks forward recursively over consecutive TEXT tokens and returns the first COLON. Any
     * other token type ends the search with null.
     */
    private fun findColonForward(psi: PsiElement): PsiElement? {
        val element = PsiTreeUtil.skipWhitespacesForward(psi) ?: return null
        return when (element.type()) {
            MarkdownTokenTypes.TEXT -> findColonForward(element)
            MarkdownTokenTypes.COLON -> element
            else -> null
        }
    }
}
