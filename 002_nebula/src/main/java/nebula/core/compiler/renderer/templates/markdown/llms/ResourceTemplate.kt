package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.AbstractResourceTag
import nebula.core.model.ModelBaseXmlElement

/**
 * Renders resource links (attachments and media).
 *
 * Processes resource tags, resolving file sources to links and escaping
 * markdown syntax in the link text. Produces nothing if the source cannot be resolved.
 *
 * @see AbstractResourceTag
 */
internal class ResourceTemplate(val tagName: String) : LlmsTxtTemplate<AbstractResourceTag>() {
    override val elementName: String = tagName

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        if (element !is AbstractResourceTag) {
            return ""
        }

        // An unresolved source or a null media path both fall through to an empty string, so the
        // link text is dropped as well.
        val resourceSource = element.fileSource.result

        if (resourceSource != null) {
            // The product from the renderer determines the resulting path, so the same resource
            // can link differently per product.
            val path = resourceSource.toHtmlMediaSourcePath(renderer.product, false)

            if (path != null) {
                // Runs of spaces are collapsed first, then the text is trimmed, then characters
                // that would break the [text](path) syntax are escaped.
                val escapedLinkDescription = removeExtraSpaces(renderChildren(renderer, element)).trim().escapeMarkdownLinkDescription()

                return "[$escapedLinkDescription]($path)"
            }
        }

        return ""
    }
}
