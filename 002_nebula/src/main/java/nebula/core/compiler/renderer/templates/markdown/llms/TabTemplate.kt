/*
 * Renders a tab as its title line, if it has one, followed by the children as processed by the
 * renderer.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Tab
import nebula.core.model.ModelBaseXmlElement

class TabTemplate : LlmsTxtTemplate<Tab>() {
    override val elementName: String = "tab"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        val tab = element.assert<Tab> { return "" }

        return buildString {
            // The title ends with a colon and a newline, so the content starts on its own line.
            tab.title?.let { append("$it:\n") }
            append(renderer.process(tab.children))
        }
    }
}
