/*
 * Completes attribute names and values in an attribute block placed directly after a Markdown
 * image. Style and border values come from the enums of the image tag model, and "preview-src"
 * reuses image source completion.
 */
package stardust.project.completion.markdown

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import nebula.core.content.article.tags.FlexiblyDisplayed
import nebula.core.content.article.tags.Img
import org.intellij.plugins.markdown.lang.MarkdownElementTypes

class MdImageAttributesCompletionContributor : MdAttributeCompletionBase() {
    /**
     * Built once per contributor instance from the enum values of the image tag model.
     */
    private val BORDER_EFFECTS: Set<String> = Img.BorderStyle.values().map { it.value }.toSet()
    private val IMG_STYLES: Set<String> = FlexiblyDisplayed.DisplayStyle.values().map { it.value }.toSet()

    /**
     * "width" has no value branch below, so only its name is completed.
     */
    override val attributes = setOf(
        "width", "border-effect", "thumbnail", "preview-src", "style", "ignore-vars"
    )

    override fun PsiElement.isInElementContext() =
        startAttributeBlockElement()?.let {
            // Whitespace before the block is skipped, but any other token between the image and
            // "{" disables this contributor.
            val element = PsiTreeUtil.skipWhitespacesBackward(it)
            element?.type() == MarkdownElementTypes.IMAGE
        } ?: false

    override fun CompletionResultSet.fillAttributeValuesCompletionResults(
        attr: String,
        parameters: CompletionParameters
    ) {
        when (attr) {
            "preview-src" -> fillImageSrcVariants(parameters)
            "style" -> fillDefaultCompletionResults(parameters, IMG_STYLES)
            "border-effect" -> fillDefaultCompletionResults(parameters, BORDER_EFFECTS)
            "thumbnail" -> fillDefaultCompletionResults(parameters, BOOLEAN_VALUES)
            "ignore-vars" -> fillDefaultCompletionResults(parameters, BOOLEAN_VALUES)
        }
    }

}
