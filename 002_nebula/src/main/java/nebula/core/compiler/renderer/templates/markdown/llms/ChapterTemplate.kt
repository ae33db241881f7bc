/*
 * Renders a chapter as a Markdown heading whose depth follows its level, followed by its TL;DR and
 * then its children as processed by the renderer.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Chapter
import nebula.core.model.ModelBaseXmlElement

class ChapterTemplate : LlmsTxtTemplate<Chapter>() {
    override val elementName: String = "chapter"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        if (element !is Chapter) return ""
        return buildString {
            // Example: level 3 yields "### Title"; level 0 yields no hashes, so the line starts
            // with a space.
            val hashes = "#".repeat(element.level)
            val title = renderTitle(renderer, element)
            append("$hashes $title").appendLine()
            // With the heading's own line end, this leaves two blank lines before the TL;DR.
            appendLine().appendLine()
            append(renderTldr(renderer, element)).appendLine()
            appendLine()
            val content = renderer.process(element.children)
            append(content).appendLine()
        }
    }
}
