/*
 * Renders a table row as one pipe-delimited line, writing each cell's content followed by a pipe;
 * a row with no cells renders as an empty string.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Tr
import nebula.core.model.ModelBaseXmlElement

class TrTemplate : LlmsTxtTemplate<Tr>() {
    override val elementName: String = "tr"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        val tr = element.assert<Tr> { return "" }

        return buildString {
            // This return leaves renderToMarkdown itself, so an empty row yields "" rather than a
            // lone "| ".
            tr.cells
                .takeIf { it.isNotEmpty() } ?: return ""

            append("| ")

            // Pipes in a cell are escaped and newlines become spaces, so a cell cannot split the
            // column or the line.
            tr.cells.forEach { td ->
                val rendered = renderer.process(td)
                    .replace("|", "\\|")
                    .replace("\n", " ")

                append("$rendered |")
            }
        }
    }
}
