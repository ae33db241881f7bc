/*
 * Renders a tldr element as one div string from the streaming builder. Its classes come from the
 * classes helper given TldrCss and DetachedCss. The div carries the element's global PDF id and
 * optional section attribute, and its children are rendered inside.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.div
import kotlinx.html.id
import kotlinx.html.stream.createHTML

import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.DetachedCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.TldrCss
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.Tldr

class TldrTemplate : PdfTemplate<Tldr>() {

    override val elementName = "tldr"

    override fun doRender(renderer: PdfRenderer, element: Tldr): String {
        return createHTML().div(classes(renderer, TldrCss, DetachedCss)) {
            id = element.getGlobalPdfId()
            optionalSectionAttribute(element)

            // Id and section attribute are set before this call, since attributes can't change
            // once content is written.
            includeChildren(renderer, element)
        }
    }
}
