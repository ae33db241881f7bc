/*
 * Completes the style attribute value of format tags with the names held in
 * FormatElementInspection.POSSIBLE_STYLES. getElementPattern limits where it runs. addCompletions
 * wraps the result set in CompletionPrefixMatcher and hands each style name to
 * createAndAddLookupElement, which adds one plain item per name.
 */
package stardust.project.completion.format

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PlatformPatterns
import com.intellij.util.ProcessingContext
import stardust.project.completion.CompletionPrefixMatcher
import stardust.project.completion.StardustCompletionContributor
import stardust.project.dom.inspections.content.FormatElementInspection
import stardust.util.PsiRefUtil

class FormatStyleCompletionContributor : StardustCompletionContributor() {
    override fun getElementPattern(): ElementPattern<*> {
        return PlatformPatterns.or(
                PsiRefUtil.patternForValueOf("style", "format", true)
        )
    }

    override fun getCompletionType() = CompletionType.BASIC

    override fun addCompletions(completionParameters: CompletionParameters, processingContext: ProcessingContext, completionResultSet: CompletionResultSet) {
        // Any request that is not basic completion returns before adding anything. This holds even
        // though getCompletionType already reports BASIC.
        if (completionParameters.completionType != CompletionType.BASIC) return
        val resultSet = completionResultSet.withPrefixMatcher(CompletionPrefixMatcher(completionResultSet.prefixMatcher))
        FormatElementInspection.POSSIBLE_STYLES.forEach {
            createAndAddLookupElement(resultSet, it)
        }
    }

    private fun createAndAddLookupElement(resultSet: CompletionResultSet, lookupString: String) {
        // Style items are marked case-sensitive, unlike the color items, so a prefix typed in a
        // different case than the style name can filter it out.
        resultSet.addElement(LookupElementBuilder.create(lookupString)
                .withCaseSensitivity(true))
    }

}
