/*
 * Renders a paragraph tag as a p element for the PDF output. The element carries the global PDF id
 * and the optional section attribute, and includeChildren renders the children into it through the
 * renderer. The attributes are set before the children.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.id
import kotlinx.html.p
import kotlinx.html.stream.createHTML

import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.P

class PTemplate : PdfTemplate<P>() {
    override val elementName: String = "p"

    override fun doRender(
        renderer: PdfRenderer,
        element: P,
    ): String {
        return createHTML(false).p {
            id = element.getGlobalPdfId()
            optionalSectionAttribute(element)
            includeChildren(renderer, element)
        }
    }
}
