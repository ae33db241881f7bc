/*
 * Renders a Table as a table inside a table-wrapper div, with an optional thead and a tbody filled
 * with rows the renderer has already turned into raw HTML. Data works out the CSS class list and
 * the header and body markup first, so render only assembles them.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.div
import kotlinx.html.id
import kotlinx.html.table
import kotlinx.html.tbody
import kotlinx.html.thead
import kotlinx.html.unsafe

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Table
import nebula.core.content.article.tags.Tr

class TableTemplate : Template<Table>() {

    class Data(element: Table, renderer: Renderer) {

        val classes: List<String>

        private val headerStyle: Table.HeaderStyle = element.headerStyle

        private val headerRow: Tr? = element.headerRow

        /**
         * The header row is rendered only when it exists and the header style highlights a row;
         * otherwise this stays null and render emits no thead.
         */
        val headerContent: String? =
            if (headerRow != null && headerStyle.isHighlightRow) renderer.process(headerRow) else null

        val bodyContent: String = renderer.process(element.contentRows)

        init {
            val modifiers = mutableListOf<String>()
            // The column and no-header modifiers exclude each other, and the column flag is
            // checked first. For example, a column-header table that is also wide gets the classes
            // "left_header wide".
            if (headerStyle.isHighlightColumn) {
                modifiers.add("left_header")
            } else if (headerStyle.isNoHighlight) {
                modifiers.add("no_header")
            }
            if (element.isWide) {
                modifiers.add("wide")
            }
            if (element.isFixedWidthSpecified) {
                modifiers.add("_layout-fixed")
            }
            // The border style adds its class only when it has an HTML value.
            element.borderStyle.htmlValue?.let { modifiers.add(it) }
            classes = modifiers
        }

    }

    override fun render(renderer: Renderer, element: Table): String {
        val data = Data(element, renderer)
        return htmlTemplate().run {
            div(classes = "table-wrapper") {
                // The classes are joined with spaces, so an empty list gives an empty class
                // string.
                table(classes = data.classes.joinToString(separator = " ")) {
                    id = element.id
                    optionalSectionAttribute(element)
                    notNullAttribute("width", element.width)
                    if (data.headerContent != null) {
                        thead { unsafe { +data.headerContent } }
                    }
                    tbody { unsafe { +data.bodyContent } }
                }
            }
        }
    }

    override val elementName: String
        get() = "table"

}
