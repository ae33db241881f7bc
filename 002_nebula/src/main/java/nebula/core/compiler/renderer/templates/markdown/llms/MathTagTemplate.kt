package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.MathTag
import nebula.core.model.ModelBaseXmlElement

/**
 * Renders mathematical expressions using `<math>` tag.
 *
 * Produces inline LaTeX notation for mathematical formulas.
 *
 * @see MathTag
 */
internal class MathTagTemplate : LlmsTxtTemplate<MathTag>() {
    override val elementName: String = "math"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        // Any other element type yields an empty string rather than an error.
        if (element !is MathTag) {
            return ""
        }

        // Trimming keeps the dollar signs flush against the formula; leading or trailing
        // whitespace inside $...$ would break inline math in most markdown renderers.
        val content = renderChildren(renderer, element).trim()

        return buildString {
            append("$")
            append(content)
            append("$")
        }
    }
}
