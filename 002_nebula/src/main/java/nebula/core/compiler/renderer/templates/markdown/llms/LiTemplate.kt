/*
 * Renders a list item as the joined output of its children. It adds no marker or line breaks, so
 * any prefix comes from whatever renders the enclosing list.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Li
import nebula.core.model.ModelBaseXmlElement

class LiTemplate : LlmsTxtTemplate<Li>() {

    override val elementName = "li"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        val li = element as? Li ?: return ""

        return renderChildren(renderer, li)
    }
}
