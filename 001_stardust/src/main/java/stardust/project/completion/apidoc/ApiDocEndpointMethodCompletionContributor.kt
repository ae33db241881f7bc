/*
 * Completes the method attribute of api-webhook with the methods known for the webhook named in
 * the same tag. The tag from getApiDocXmlTag supplies the webhook attribute, and only model
 * webhooks whose path equals that value contribute methods.
 */
package stardust.project.completion.apidoc

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.ElementPattern
import com.intellij.util.ProcessingContext
import stardust.project.completion.StardustCompletionContributor
import stardust.project.completion.getApiDocXmlTag
import stardust.project.completion.getCleanApiDocModel
import stardust.util.PsiRefUtil

class ApiDocEndpointMethodCompletionContributor : StardustCompletionContributor() {
    override fun getElementPattern(): ElementPattern<*> {
        return PsiRefUtil.patternForValueOf("method", "api-webhook", true)
    }

    override fun addCompletions(completionParameters: CompletionParameters, processingContext: ProcessingContext, completionResultSet: CompletionResultSet) {
        // A missing tag, webhook attribute or model each ends completion with no suggestions.
        val collectionType = completionParameters.position.getApiDocXmlTag() ?: return
        val selectedWebhook = collectionType.getAttribute("webhook")?.value ?: return
        val apiDocModel = completionParameters.getCleanApiDocModel() ?: return

        // With keys (orders, post) and (orders, post), distinct leaves one post; case-insensitive
        // matching lets a typed "PO" still match post.
        apiDocModel.webhooks.filterKeys { it.path == selectedWebhook }.map { it.key.method }.distinct().forEach { method ->
            completionResultSet.addElement(LookupElementBuilder.create(method).withCaseSensitivity(false))
        }
    }
}
