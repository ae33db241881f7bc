/*
 * Renders a table row for PDF output as a tr string. The row carries a global PDF id and the
 * optional section attribute, and its rendered children go inside it.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.id
import kotlinx.html.stream.createHTML
import kotlinx.html.tr
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.HeaderRowCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.Tr

class TrTemplate : PdfTemplate<Tr>() {
    override val elementName: String = "tr"

    override fun doRender(renderer: PdfRenderer, element: Tr): String {
        // Only header rows get the HeaderRowCss class, and other rows pass an empty class string.
        val cssClass = if (element.isHeaderRow) classes(renderer, HeaderRowCss) else ""
        return createHTML(prettyPrint = false).tr(classes = cssClass) {
            id = element.getGlobalPdfId()
            optionalSectionAttribute(element)
            includeChildren(renderer, element)
        }
    }
}
