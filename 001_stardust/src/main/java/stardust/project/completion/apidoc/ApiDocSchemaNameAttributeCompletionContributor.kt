/*
 * Completes the name attribute of api-schema with the named type names from the cleaned API doc
 * model.
 */
package stardust.project.completion.apidoc

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.ElementPattern
import com.intellij.util.ProcessingContext
import stardust.project.completion.StardustCompletionContributor
import stardust.project.completion.getCleanApiDocModel
import stardust.util.PsiRefUtil

class ApiDocSchemaNameAttributeCompletionContributor : StardustCompletionContributor() {
    override fun getElementPattern(): ElementPattern<*> {
        return PsiRefUtil.patternForValueOf("name", "api-schema", true)
    }

    override fun addCompletions(completionParameters: CompletionParameters, processingContext: ProcessingContext, completionResultSet: CompletionResultSet) {
        // If no model is available, the method returns and adds nothing to the result set.
        val apiDocModel = completionParameters.getCleanApiDocModel() ?: return

        // Every namedTypes key becomes one suggestion; since map keys are unique, no name is
        // offered twice.
        apiDocModel.namedTypes.keys.forEach { schemaName ->
            completionResultSet.addElement(LookupElementBuilder.create(schemaName))
        }
    }
}
