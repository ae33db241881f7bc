/*
 * Offers HTTP methods for the `method` attribute of an `api-endpoint` element. It reads the same
 * element's `endpoint` attribute and lists the distinct methods of every model endpoint whose path
 * equals that value.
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

/**
 * Completes the `method` for api endpoint element based on the `endpoint` attribute, if set.
 *
 * Example: `<api-endpoint openapi-path="../example.yaml" endpoint="/users" method="*">`
 */
internal class ApiDocWebhookMethodCompletionContributor : StardustCompletionContributor() {

    override fun getElementPattern(): ElementPattern<*> = PsiRefUtil.patternForValueOf("method", "api-endpoint", true)

    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        completionResultSet: CompletionResultSet
    ) {

        // With no `endpoint` attribute there is nothing to filter by, so no methods are offered.
        val endpointAttr = completionParameters
            .position
            .getApiDocXmlTag()
            ?.getAttribute("endpoint")?.value ?: return

        // Paths are compared by exact string equality, so `endpoint="/users"` does not match a
        // model path of `/users/`.
        completionParameters.getCleanApiDocModel()?.endpoints
            ?.filter { it.key.path == endpointAttr }
            ?.map { it.key.method }
            ?.distinct()
            ?.forEach {
                // Prefix matching ignores case, so a typed fragment in either case still finds the
                // method.
                completionResultSet.addElement(LookupElementBuilder.create(it).withCaseSensitivity(false))
            }
    }
}
