/*
 * Suggests the path of each webhook in the cleaned API model for the `webhook` attribute of
 * `api-webhook`. Each suggestion carries an insert handler that replaces the whole token under the
 * caret with the chosen path, not only the matched prefix.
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
import com.intellij.writerside.nebula.apidoc.ApiModel
import stardust.project.completion.StardustCompletionContributor
import stardust.project.completion.getCleanApiDocModel
import stardust.util.PsiRefUtil

/**
 * Completes possible webhooks for `webhook` attribute in 'api-webhook' element.
 * Note, additional restrictions or filtering are not applied.
 */
internal class ApiDocWebhookWebhookCompletionContributor : StardustCompletionContributor() {

    override fun getElementPattern(): ElementPattern<*> = PsiRefUtil.patternForValueOf("webhook", "api-webhook", true)

    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        completionResultSet: CompletionResultSet
    ) {
        // Without a model no webhooks are offered.
        val apiDocModel: ApiModel = completionParameters.getCleanApiDocModel() ?: return
        // Each entry adds one element keyed by its path, and duplicates are not removed here.
        apiDocModel.webhooks.entries.forEach {
            completionResultSet.addElement(
                LookupElementBuilder.create(it.key.path).withInsertHandler(getInsertHandler())
            )
        }
    }

    // Ensure we override whatever word fragment the user typed.
    private fun getInsertHandler(): InsertHandler<LookupElement> = InsertHandler { context: InsertionContext, item: LookupElement ->
        val document = context.document
        // This takes the leaf element that contains the completion start offset, so that
        // replacement can begin where that token begins.
        val element = context.file.findElementAt(context.startOffset)
        // If no element is found, the handler falls back to the start offset. For example, if the
        // token starts at 40 and completion started at 43, replacement starts at 40.
        val start = element?.textOffset ?: context.startOffset
        val end = context.tailOffset

        // Everything from the token start to the tail offset becomes the lookup string, so
        // leftover typed characters before the prefix are overwritten.
        document.replaceString(start, end, item.lookupString)
    }
}
