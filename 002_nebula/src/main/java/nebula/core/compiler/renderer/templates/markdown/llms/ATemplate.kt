/*
 * Turns an A element into a Markdown link for llms text output, using its usable href and its
 * rendered title, or its simple title when the rendered one is empty.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.A
import nebula.core.model.ModelBaseXmlElement

class ATemplate : LlmsTxtTemplate<A>() {
    override val elementName: String = "a"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        if (element !is A) return ""
        val href = element.getUsableHref()
        val title = renderTitle(renderer, element)
            .takeIf { it.isNotEmpty() }
            ?: element.getSimpleTitle()
        // The title is trimmed before escaping, so surrounding whitespace never ends up inside the
        // brackets.
        return "[${title.trim().escapeMarkdownLinkDescription()}]($href)"
    }
}
