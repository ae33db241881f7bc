/*
 * Offers each entry of ColorInfo.AVAILABLE_COLORS as a completion inside the color attribute value
 * of a format tag, with each item drawn in its own color. getElementPattern decides where the
 * contributor runs, and addCompletions adds one lookup item per color name.
 */
package stardust.project.completion.format

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PlatformPatterns
import com.intellij.util.ProcessingContext
import com.intellij.writerside.nebula.util.color.ColorInfo
import stardust.project.completion.CompletionPrefixMatcher
import stardust.project.completion.StardustCompletionContributor
import stardust.util.PsiRefUtil

class FormatColorCompletionContributor : StardustCompletionContributor() {
    override fun getElementPattern(): ElementPattern<*> {
        return PlatformPatterns.or(
                PsiRefUtil.patternForValueOf("color", "format", true)
        )
    }

    override fun getCompletionType() = CompletionType.BASIC

    override fun addCompletions(completionParameters: CompletionParameters, processingContext: ProcessingContext, completionResultSet: CompletionResultSet) {
        // Wrapping the existing prefix matcher keeps the typed prefix while
        // CompletionPrefixMatcher decides which names match it.
        val resultSet = completionResultSet.withPrefixMatcher(CompletionPrefixMatcher(completionResultSet.prefixMatcher))
        // The items ignore case when matching. After insertion, the handler overwrites name.length
        // characters from the start offset with name, so the inserted text takes the list's
        // spelling.
        ColorInfo.AVAILABLE_COLORS.forEach { (name, info) ->
            resultSet.addElement(LookupElementBuilder
                    .create(name)
                    .withCaseSensitivity(false)
                    .withInsertHandler { context, _ ->
                                context.document.replaceString(context.startOffset, context.startOffset + name.length, name)
                            }
                    .withItemTextForeground(info.color))
        }
    }

}
