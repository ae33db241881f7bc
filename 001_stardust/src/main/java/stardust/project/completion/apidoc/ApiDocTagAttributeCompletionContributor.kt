/*
 * Offers tag names for the `tag` attribute of an `api-doc` element. It collects the tags of every
 * endpoint and webhook in the cleaned API model and skips tags the attribute already lists, so
 * each tag is offered once.
 */
package stardust.project.completion.apidoc

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.util.ProcessingContext
import com.intellij.writerside.nebula.apidoc.ApiModel
import stardust.project.completion.StardustCompletionContributor
import stardust.project.completion.getCleanApiDocModel
import stardust.util.PsiRefUtil

internal class ApiDocTagAttributeCompletionContributor : StardustCompletionContributor() {

    override fun getElementPattern(): ElementPattern<*> = StandardPatterns.or(PsiRefUtil.patternForValueOf("tag", "api-doc", true))

    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        completionResultSet: CompletionResultSet
    ) {
        // The enclosing attribute is looked up from the original position; if it is missing, the
        // value is null and nothing is hidden.
        val attributeValue = PsiTreeUtil.getParentOfType(completionParameters.originalPosition, XmlAttribute::class.java)?.value
        // For a value of `a, b,,` the split gives `a`, ` b`, ``, ``; trimming and dropping blanks
        // leaves {a, b}, which are not offered again.
        val tagsToHide = attributeValue
            ?.split(",")
            ?.map { it.trim() }
            ?.filterNot { it.isEmpty() }
            ?.toSet()
            ?: emptySet()

        // Without a model the method returns before adding anything, so no tags are suggested.
        val apiDocModel : ApiModel = completionParameters.getCleanApiDocModel() ?: return

        // Both maps are merged before their tags are gathered, and `distinct` keeps a tag that is
        // shared by several operations to one suggestion.
        apiDocModel
            .endpoints
            .plus(apiDocModel.webhooks)
            .flatMap { it.value.tags }
            .distinct()
            .filterNot { it in tagsToHide }
            .forEach {
                completionResultSet.addElement(LookupElementBuilder.create(it))
            }
    }
}
