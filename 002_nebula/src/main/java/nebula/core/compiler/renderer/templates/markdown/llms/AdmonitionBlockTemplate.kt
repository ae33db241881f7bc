/*
 * Renders an admonition-like tag as a plain text block for llms output: a prefix line with the
 * title, then the rendered children, then a blank line.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.model.ModelBaseXmlElement
import nebula.core.model.ModelTagElement

/**
 * Each instance handles one tag name, which is reported as its element name, and one fixed prefix.
 */
class AdmonitionBlockTemplate(
    val tagName: String,
    val prefixText: String,
) : LlmsTxtTemplate<ModelTagElement>() {
    override val elementName: String = tagName

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        if (element !is ModelTagElement) return ""
        val title = renderTitle(renderer, element)
        val content = renderChildren(renderer, element)
        return buildString {
            // Example: prefix "Note" and title "Setup" give "Note: Setup"; an empty title still
            // leaves "Note: ".
            append("$prefixText: $title").appendLine()
            append(content).appendLine()
            // This extra line break leaves a blank line that separates this block from the next.
            appendLine()
        }
    }
}
