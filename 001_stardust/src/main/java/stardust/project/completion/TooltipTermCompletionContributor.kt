/*
 * Completes term values of tooltip elements with the glossary term ids of the module that contains
 * the element, showing each term's definition as grayed type text.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.ElementPattern
import com.intellij.util.ProcessingContext
import stardust.project.HelpSolution
import stardust.util.PsiRefUtil

class TooltipTermCompletionContributor : StardustCompletionContributor() {
    override fun getElementPattern(): ElementPattern<*> {
        return PsiRefUtil.patternForValueOf("term", "tooltip", true)
    }

    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        completionResultSet: CompletionResultSet
    ) {
        // Nothing is added when no module, glossary or item list is found, and terms whose id
        // string is null are skipped.
        HelpSolution.moduleForPsiElement(completionParameters.position)
            ?.glossary
            ?.items
            ?.forEach { term ->
                LookupElementBuilder.create(term.id.stringValue ?: return@forEach)
                    .withTypeText(term.definition, true)
                    .let(completionResultSet::addElement)
            }
    }
}
