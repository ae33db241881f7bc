/*
 * Renders an icon as a Markdown image. The alt text is the alt attribute or, failing that, the
 * trimmed title, and the path is resolved from the icon source.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Icon
import nebula.core.model.ModelBaseXmlElement
import org.apache.commons.text.StringEscapeUtils

class IconTemplate : LlmsTxtTemplate<Icon>() {

    override val elementName = "icon"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        val icon = element as? Icon ?: return ""

        // Any non-null alt wins over the title, even an empty one; only a null alt falls back to
        // renderTitle.
        val description = icon.alt ?: renderTitle(renderer, icon).trim()
        // HTML entities are decoded first (for example, &amp; becomes &), and then square brackets
        // are backslash-escaped so they cannot end the alt text early.
        val escapedAlt = StringEscapeUtils.unescapeHtml4(description).escapeMarkdownLinkDescription()

        // With no icon source the link target is empty, which gives ![alt]().
        val src = icon.iconSource?.toHtmlMediaSourcePath(renderer.product, false) ?: ""
        // Формат: ![alt](src)
        return "![$escapedAlt]($src)"
    }
}
