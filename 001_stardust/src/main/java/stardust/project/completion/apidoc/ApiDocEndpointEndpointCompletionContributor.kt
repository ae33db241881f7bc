/*
 * Completes the endpoint attribute of api-endpoint with endpoint paths from the cleaned API doc
 * model. Each suggestion carries an insert handler that rewrites the token from its start to the
 * end of the inserted text.
 */
package stardust.project.completion.apidoc

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.ElementPattern
import com.intellij.util.ProcessingContext
import stardust.project.completion.StardustCompletionContributor
import stardust.project.completion.getCleanApiDocModel
import stardust.util.PsiRefUtil

class ApiDocEndpointEndpointCompletionContributor : StardustCompletionContributor() {
    override fun getElementPattern(): ElementPattern<*> {
        return PsiRefUtil.patternForValueOf("endpoint", "api-endpoint", true)
    }

    override fun addCompletions(completionParameters: CompletionParameters, processingContext: ProcessingContext, completionResultSet: CompletionResultSet) {
        // Without a model the method returns early, and this contributor adds no suggestions.
        val apiDocModel = completionParameters.getCleanApiDocModel() ?: return
        val handler = getInsertHandler()
        // Only the path of each key is offered, and the second component of each entry is ignored;
        // no distinct() is applied.
        apiDocModel.endpoints.forEach { (pathMethod, _) ->
            completionResultSet.addElement(LookupElementBuilder.create(pathMethod.path).withInsertHandler(handler))
        }
    }

    // Replaces the whole token at the insertion point, not only the typed prefix
    private fun getInsertHandler(): InsertHandler<LookupElement> {
        return InsertHandler { context: InsertionContext, item: LookupElement ->
            val start = context.file.findElementAt(context.startOffset)?.textOffset ?: context.startOffset
            val end = context.tailOffset
            // tailOffset ends just after the inserted lookup text, so any text past it is left
            // untouched.
            context.document.replaceString(start, end, item.lookupString)
        }
    }
}
