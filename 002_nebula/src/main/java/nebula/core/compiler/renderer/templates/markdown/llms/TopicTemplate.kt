/*
 * Renders a topic as a level-one heading, the TLDR block, a blank line, and then each child
 * rendered in order on its own line.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import com.intellij.writerside.nebula.text.removeExtraSpaces
import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Topic
import nebula.core.model.ModelBaseXmlElement

class TopicTemplate : LlmsTxtTemplate<Topic>() {
    override val elementName: String = "topic"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        val topic = element.assert<Topic> { return "" }

        // Whitespace is collapsed and trimmed so the heading stays on one line.
        val title = renderTitle(renderer, topic).removeExtraSpaces().trim()

        return buildString {
            // The embedded newline plus appendLine's own newline leave a blank line after the
            // heading.
            appendLine("# $title\n")

            appendLine(renderTldr(renderer, topic))
            appendLine()

            topic.children.forEach { child ->
                val childContent = renderer.process(child)
                appendLine(childContent)
            }
        }
    }
}
