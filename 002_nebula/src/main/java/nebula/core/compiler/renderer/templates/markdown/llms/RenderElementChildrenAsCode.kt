package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.model.ModelBaseXmlElement
import nebula.core.model.ModelTagElement

/**
 * Code-like template that renders element children in inline code format.
 *
 * Wraps the trimmed rendered children content in backticks.
 */
internal class RenderElementChildrenAsCode(override val elementName: String) : LlmsTxtTemplate<ModelTagElement>() {
    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        // Trimming keeps the backticks flush against the code; an empty result yields a pair of
        // backticks with nothing between them.
        val result = renderChildren(renderer, element).trim()

        return "`$result`"
    }
}
