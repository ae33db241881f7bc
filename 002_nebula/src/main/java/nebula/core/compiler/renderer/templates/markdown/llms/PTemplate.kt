package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.P
import nebula.core.model.ModelBaseXmlElement

/**
 * Renders `<p>` (paragraph) tags.
 *
 * Outputs paragraph content followed by two newlines for proper spacing.
 *
 * @see P
 */
internal class PTemplate : LlmsTxtTemplate<P>() {
    override val elementName: String = "p"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        if (element !is P) {
            return ""
        }

        val builder = StringBuilder()

        // Children are not trimmed here, unlike most other templates, so their own leading and
        // trailing whitespace is kept.
        val content = renderer.process(element.children)

        // The blank line after the content separates this paragraph from whatever follows in
        // markdown.
        builder.append(content)
                .append('\n')
                .append('\n')

        return builder.toString()
    }
}
