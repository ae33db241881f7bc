/*
 * Suggests display attribute values for api-doc tags, using the pattern from getElementPattern and
 * the fixed list in addCompletions.
 */
package stardust.project.completion.apidoc

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.ElementPattern
import com.intellij.util.ProcessingContext
import com.intellij.writerside.nebula.apidoc.tags.ApiDocTag
import stardust.project.completion.StardustCompletionContributor
import stardust.util.PsiRefUtil

class ApiDocDisplayAttributeCompletionContributor : StardustCompletionContributor() {
    override fun getElementPattern(): ElementPattern<*> {
        return PsiRefUtil.patternForValueOf("display", "api-doc", true)
    }

    override fun addCompletions(completionParameters: CompletionParameters, processingContext: ProcessingContext, completionResultSet: CompletionResultSet) {
        // Each entry contributes its attributeValue string rather than its enum name, so the list
        // has exactly one item per DisplayType, in declaration order.
        ApiDocTag.DisplayType.entries.forEach { displayType ->
            completionResultSet.addElement(LookupElementBuilder.create(displayType.attributeValue))
        }
    }
}
