/*
 * Renders a table as plain text: the header row, a dash underline, each content row on its own
 * line, then a closing blank line.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Table
import nebula.core.model.ModelBaseXmlElement

class TableTemplate : LlmsTxtTemplate<Table>() {
    override val elementName: String = "table"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        val table = element.assert<Table> { return "" }

        return buildString {
            table.headerRow
                ?.let { renderer.process(it) }
                ?.let { headerRow ->
                    append("$headerRow\n")
                    // The underline has as many dashes as the rendered header has characters, so a
                    // 12-character header gets 12 dashes.
                    append("-".repeat(headerRow.length) + "\n")
                }

            table.contentRows.forEach { row ->
                append("${renderer.process(row)}\n")
            }

            // The trailing newline leaves a blank line after the last row.
            append("\n")
        }
    }
}
