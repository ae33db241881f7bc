/*
 * Renders a table cell as only its rendered children, adding no delimiters; TrTemplate escapes
 * pipes and flattens newlines in the result.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Td
import nebula.core.model.ModelBaseXmlElement

class TdTemplate : LlmsTxtTemplate<Td>() {
    override val elementName: String = "td"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        val td = element.assert<Td> { return "" }

        return renderChildren(renderer, td)
    }
}
