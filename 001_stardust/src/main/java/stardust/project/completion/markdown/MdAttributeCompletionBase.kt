/*
 * Completes attribute names and values inside a brace block in Markdown for a set of attributes
 * chosen by a subclass. fillCompletionVariants maps the caret back to the original file and checks
 * that it sits in a brace block with balanced quotes. It also requires the subclass's context
 * check to pass, then for each attribute either offers the name or passes value filling to the
 * subclass. Names and values are told apart by the double-quote tokens around the caret.
 */
package stardust.project.completion.markdown

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionUtilCore.DUMMY_IDENTIFIER_TRIMMED
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.startOffset
import com.intellij.writerside.util.skipWhitespaceAndInlineMath
import org.intellij.plugins.markdown.lang.MarkdownTokenTypes
import stardust.project.completion.CompletionPrefixMatcher

abstract class MdAttributeCompletionBase : CompletionContributor() {
    abstract val attributes: Set<String>

    internal val DEFAULT_STATE_VALUES = setOf("collapsed", "expanded")
    internal val BOOLEAN_VALUES = setOf("true", "false")

    override fun fillCompletionVariants(parameters: CompletionParameters, resultSet: CompletionResultSet) {
        val position = parameters.position
        // Looks in the original file rather than the copy that holds the dummy identifier, so the
        // brace and quote checks see the real text.
        val completionElement = parameters.originalFile.findElementAt(position.startOffset) ?: return
        if (!isInAttributeBlock(completionElement))
            return
        if (!completionElement.isInElementContext())
            return
        attributes.forEach { attribute ->
            if (isAttribute(completionElement) && !containsAttribute(completionElement, attribute)) {
                val matcher = CompletionPrefixMatcher(resultSet.prefixMatcher)
                attribute.createAttributeCompletionResult(
                    parameters,
                    matcher
                )?.let {
                    resultSet.passResult(it)
                }
            } else if (isAttributeValue(completionElement) && isCompletedAttribute(position, attribute)) {
                // the attribute is completed, user is completing the value
                resultSet.fillAttributeValuesCompletionResults(attribute, parameters)
            }
        }
    }

    /**
     * Uses the completion copy, whose parent text has the dummy identifier at the caret. For the
     * row default-state="col<caret>, the pattern default-state="[^"]*<dummy> matches, so only the
     * attribute whose open quote precedes the caret gets values.
     */
    private fun isCompletedAttribute(target: PsiElement, attr: String): Boolean {
        val regex = ("$attr=\"[^\"]*${DUMMY_IDENTIFIER_TRIMMED}").toRegex()
        val containingRowText = target.parent.text
        return regex.containsMatchIn(containingRowText)
    }

    /**
     * Matches attr=" anywhere in the parent's text, not only in the caret's block.
     */
    private fun containsAttribute(target: PsiElement, attr: String): Boolean {
        val regex = ("$attr=\"").toRegex()
        val containingRowText = target.parent.text
        return regex.containsMatchIn(containingRowText)
    }

    private fun isAttribute(target: PsiElement) = isInAttributeBlock(target) && !isAttributeValue(target)

    /**
     * A value needs a double-quote token both behind and ahead of the caret, as in key="<caret>".
     */
    private fun isAttributeValue(target: PsiElement) =
        hasQuoteBackward(target) && hasQuoteForward(target)

    private fun hasQuoteBackward(target: PsiElement) =
        target.skipWhitespaceAndInlineMath(false)?.type() == MarkdownTokenTypes.DOUBLE_QUOTE

    private fun hasQuoteForward(target: PsiElement) =
        when {
            target.type() == MarkdownTokenTypes.DOUBLE_QUOTE -> true
            target.type() == MarkdownTokenTypes.TEXT -> target.skipWhitespaceAndInlineMath()?.type() == MarkdownTokenTypes.DOUBLE_QUOTE
            else -> false
        }

    /**
     * Walks backward over non-whitespace siblings to the first TEXT token containing {, and gives
     * null when the sibling chain runs out.
     */
    internal fun PsiElement.startAttributeBlockElement(): PsiElement? {
        if (type() == MarkdownTokenTypes.TEXT && text.contains("{")) {
            return this
        }
        return PsiTreeUtil.skipWhitespacesBackward(this)
            ?.let { element ->
                return element.startAttributeBlockElement()
            }
    }

    internal tailrec fun PsiElement.endAttributeBlockElement(): PsiElement? {
        if (type() == MarkdownTokenTypes.TEXT && text.contains("}")) {
            return this
        }
        val element = PsiTreeUtil.skipWhitespacesForward(this) ?: return null
        return element.endAttributeBlockElement()
    }

    abstract fun CompletionResultSet.fillAttributeValuesCompletionResults(
        attr: String,
        parameters: CompletionParameters
    )

    abstract fun PsiElement.isInElementContext(): Boolean

    /**
     * Both ends must be found, so a caret with no } after it on its sibling chain gets no
     * completion.
     */
    private fun isInAttributeBlock(target: PsiElement): Boolean {
        val endElement = target.endAttributeBlockElement() ?: return false
        val startElement = target.startAttributeBlockElement() ?: return false
        return target.containingFile.hasCorrectQuotesInside(startElement, endElement)
    }

    /**
     * Counts quotes from the start of the { token to the start of the } token. For example, {a="x"
     * b=" holds three, which is odd, so a block with an unclosed value fails.
     */
    private fun PsiFile.hasCorrectQuotesInside(start: PsiElement, end: PsiElement): Boolean {
        val areaBetweenBraces = this.text.substring(start.startOffset, end.startOffset)
        return areaBetweenBraces.count { it == '"' } % 2 == 0
    }
}
