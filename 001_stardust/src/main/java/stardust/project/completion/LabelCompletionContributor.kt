/*
 * Completes label ids in the ref attribute of primary-label and secondary-label tags, offering the
 * labels of the current product with each label's name as its type text.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ProcessingContext
import com.intellij.writerside.nebula.services.withNebula
import stardust.util.PsiRefUtil

class LabelCompletionContributor : StardustCompletionContributor() {

    override fun getElementPattern(): ElementPattern<*> = StandardPatterns.or(
        PsiRefUtil.patternForValueOf("ref", "primary-label", true),
        PsiRefUtil.patternForValueOf("ref", "secondary-label", true)
    )

    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        completionResultSet: CompletionResultSet
    ) {
        // Completion only runs inside a tag, because the tag name later selects the label type.
        val tag = PsiTreeUtil.getParentOfType(completionParameters.position, XmlTag::class.java) ?: return
        val project = completionParameters.position.project

        // A missing product or label list makes the chain null, so nothing is added.
        project.withNebula {
            it.solution.solution.currentProduct?.labelsAsList
        }
            ?.filter { it.isFilled() }
            ?.filter {
                // Keeps labels whose type's element name equals the tag name, so a primary-label
                // tag only gets labels of the matching type.
                it.type.elementName == tag.name
            }
            ?.forEach {
                completionResultSet.addElement(
                    LookupElementBuilder
                        .create(it.id)
                        .withTypeText(it.name)
                )
            }
    }
}
