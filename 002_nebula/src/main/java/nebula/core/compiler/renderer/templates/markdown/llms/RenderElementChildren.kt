package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.model.ModelBaseXmlElement
import nebula.core.model.ModelTagElement

/**
 * Template that renders element children without special formatting.
 *
 * Simply processes all child elements and concatenates their output.
 */
internal class RenderElementChildren(override val elementName: String) : LlmsTxtTemplate<ModelTagElement>() {
    /**
     * Output is the bare concatenation of the children, so the element contributes no markers or
     * spacing of its own.
     */
    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        return renderChildren(renderer, element)
    }
}
