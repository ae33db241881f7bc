/*
 * Turns an anchor element into a Markdown link whose target is its `src` property and whose text
 * is its escaped rendered title.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Anchor
import nebula.core.model.ModelBaseXmlElement

class AnchorTemplate : LlmsTxtTemplate<Anchor>() {
    override val elementName: String = "anchor"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        if (element !is Anchor) return ""
        // An anchor without `src` yields an empty string, so even its title text is dropped.
        val href = element.getProperty("src") ?: return ""
        return "[${renderTitle(renderer, element).escapeMarkdownLinkDescription()}]($href)"
    }
}
