/*
 * Renders a see-also element as a fixed level-2 heading and a blank line, followed by its
 * children's combined output and one final newline.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.SeeAlso
import nebula.core.model.ModelBaseXmlElement

/**
 * Renders "See also" sections.
 *
 * Outputs a level-2 heading followed by the section content.
 *
 * @see SeeAlso
 */
internal class SeeAlsoTemplate : LlmsTxtTemplate<SeeAlso>() {
    override val elementName: String = "seealso"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        if (element !is SeeAlso) {
            return ""
        }

        val builder = StringBuilder()

        builder.append("## See also")
            .append('\n')
            .append('\n')


        // Holds all of the rendered child content, not trimmed, so leading or trailing whitespace
        // from the children stays in the output.
        val title = renderChildren(renderer, element)

        builder.append(title).append('\n')

        return builder.toString()
    }
}
