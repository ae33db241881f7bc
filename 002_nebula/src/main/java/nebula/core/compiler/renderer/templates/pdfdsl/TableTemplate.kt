/*
 * Renders a Table element for PDF output as an HTML table inside a div that gets the renderer's
 * table-wrapper and detached classes.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.div
import kotlinx.html.id
import kotlinx.html.stream.createHTML
import kotlinx.html.table
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.DetachedCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.TableWrapperCss
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.Table

class TableTemplate : PdfTemplate<Table>() {
    override val elementName = "table"

    override fun doRender(renderer: PdfRenderer, element: Table): String =
        createHTML(prettyPrint = false).div(classes(renderer, TableWrapperCss, DetachedCss)) {
            // The id and the section attribute go on the inner table, not on the wrapper div, so
            // the id points at the table itself.
            table {
                id = element.getGlobalPdfId()
                optionalSectionAttribute(element)
                includeChildren(renderer, element)
            }
        }
}
