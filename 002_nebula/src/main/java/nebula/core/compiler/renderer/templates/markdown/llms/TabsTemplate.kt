/*
 * Renders a tab group as an optional title line, then all child tabs processed together, then a
 * closing newline.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Tabs
import nebula.core.model.ModelBaseXmlElement

class TabsTemplate : LlmsTxtTemplate<Tabs>() {
    override val elementName: String = "tabs"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        val tabs = element.assert<Tabs> { return "" }

        return buildString {
            // A blank title is dropped, so no empty line is written before the tabs.
            renderTitle(renderer, tabs)
                .takeIf { it.isNotBlank() }
                ?.let { appendLine(it) }

            append(renderer.process(tabs.children))
            append("\n")
        }
    }
}
