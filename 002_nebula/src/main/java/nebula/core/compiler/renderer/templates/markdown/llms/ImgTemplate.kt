/*
 * Renders an img element as a Markdown image. The path comes from the resolved primary image
 * source or the raw src, and the alt text comes from alt or the element's rendered children.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Img
import nebula.core.model.ModelBaseXmlElement
import org.apache.commons.text.StringEscapeUtils

class ImgTemplate : LlmsTxtTemplate<Img>() {

    override val elementName = "img"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        val img = element as? Img ?: return ""

        // The resolved media path is preferred. The raw src is used only when there is no primary
        // source, and the path is empty when both are null.
        val src = img.primaryImageSource?.toHtmlMediaSourcePath(renderer.product, false)
            ?: img.src ?: ""
        // Unlike IconTemplate, a blank alt falls back to the trimmed text of the children, not
        // just a missing one.
        val description = img.alt!!.ifBlank { renderChildren(renderer, img).trim() }
        // Entities are decoded before brackets are escaped, so a bracket written as an HTML entity
        // is escaped too.
        val escapedAlt = StringEscapeUtils.unescapeHtml4(description).escapeMarkdownLinkDescription()
        // Формат: ![alt](src)
        return "![$escapedAlt]($src)"
    }
}
