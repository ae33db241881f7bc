/*
 * Renders a compare element as two labelled sections: the before title with a colon and its
 * rendered code, then the same for the after side.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Compare
import nebula.core.model.ModelBaseXmlElement

class CompareTemplate : LlmsTxtTemplate<Compare>() {

    override val elementName = "compare"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        val compare = element as? Compare ?: return ""

        // Each side goes back through renderer.process, so a nested element is rendered by its own
        // template. A missing side leaves an empty string under its title.
        val beforeCode = compare.beforeCode?.let { renderer.process(it) } ?: ""
        val afterCode = compare.afterCode?.let { renderer.process(it) } ?: ""

        return buildString {
            append("${compare.beforeTitle}:\n")
            append(beforeCode)
            append("\n")
            append("${compare.afterTitle}:\n")
            append(afterCode)
            append("\n")
        }
    }
}
