/*
 * Renders a table cell element to an HTML string for the PDF output, as a th tag when the cell is
 * flagged as a header and a td tag otherwise. Both branches go through setAttributes, which writes
 * the cell's attributes and then its children inside the chosen tag.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.HTMLTag
import kotlinx.html.stream.createHTML
import kotlinx.html.td
import kotlinx.html.th

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.Td

class TdTemplate : PdfTemplate<Td>() {

    override val elementName: String = "td"

    override fun doRender(renderer: PdfRenderer, element: Td): String {
        return if (element.isHeaderCell) {
            createHTML().th {
                setAttributes(this, renderer, element)
            }
        } else {
            createHTML().td {
                setAttributes(this, renderer, element)
            }
        }
    }

    /**
     * Typed as HTMLTag so the same code serves both the th and td branches.
     */
    private fun setAttributes(tag: HTMLTag, renderer: Renderer, element: Td) {
        tag.attributes["id"] = element.getGlobalPdfId()
        tag.optionalSectionAttribute(element)

        // The width string is copied as given, with no check or unit added.
        element.width?.let { width -> tag.attributes["width"] = width }
        // A span of 1 is the default and is left out
        element.colspan?.let { colspan ->
            if (colspan != 1) {
                tag.attributes["colspan"] = colspan.toString()
            }
        }
        element.rowspan?.let { rowspan ->
            if (rowspan != 1) {
                tag.attributes["rowspan"] = rowspan.toString()
            }
        }

        // Children go last because the streaming builder writes the opening tag once content
        // starts, so every attribute must be set before this call.
        tag.includeChildren(renderer, element)
    }
}
