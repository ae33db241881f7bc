/*
 * Maps every br element to a single newline, ignoring the renderer and the element's content and
 * attributes.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.model.ModelBaseXmlElement
import nebula.core.model.ModelTagElement

class BrTemplate : LlmsTxtTemplate<ModelTagElement>() {
    override val elementName: String = "br"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String = "\n"
}
