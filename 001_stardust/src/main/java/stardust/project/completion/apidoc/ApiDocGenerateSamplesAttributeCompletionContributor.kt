/*
 * Suggests generate-samples values on any of the api-endpoint, api-doc or api-webhook tags,
 * drawing the list from GenerateSamplesType.
 */
package stardust.project.completion.apidoc

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.ElementPattern
import com.intellij.util.ProcessingContext
import com.intellij.writerside.nebula.apidoc.helpers.GenerateSamplesType
import stardust.project.completion.StardustCompletionContributor
import stardust.util.PsiRefUtil

class ApiDocGenerateSamplesAttributeCompletionContributor : StardustCompletionContributor() {
    override fun getElementPattern(): ElementPattern<*> {
        return PsiRefUtil.patternForValueOf("generate-samples", setOf("api-endpoint", "api-doc", "api-webhook"), true, true)
    }

    override fun addCompletions(completionParameters: CompletionParameters, processingContext: ProcessingContext, completionResultSet: CompletionResultSet) {
        // Each GenerateSamplesType entry adds its attributeValue, so the suggestions follow the
        // enum's order and count.
        GenerateSamplesType.entries.forEach { displayType ->
            completionResultSet.addElement(LookupElementBuilder.create(displayType.attributeValue))
        }
    }
}
