/*
 * Renders a see-also element for PDF output as an HTML div string. The div gets the
 * top-bottom-bordered and detached classes, the element's global PDF id, a secondary-title
 * heading, the optional section attribute and the element's rendered children, in that order.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.div
import kotlinx.html.h4
import kotlinx.html.id
import kotlinx.html.stream.createHTML

import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.DetachedCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.SecondaryTitleCss
import nebula.core.compiler.renderer.templates.TopBottomBorderedElementCss
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.SeeAlso
import nebula.util.i18n.NebulaBundle

class SeeAlsoTemplate : PdfTemplate<SeeAlso>() {
    override val elementName: String = "seealso"

    override fun doRender(renderer: PdfRenderer, element: SeeAlso): String = createHTML().div(
        classes = classes(renderer, TopBottomBorderedElementCss,
                DetachedCss)) {
        id = element.getGlobalPdfId()
        // The heading text comes from the message bundle by key, not from the element, so every
        // see-also block shows the same title.
        h4(classes = classes(renderer, SecondaryTitleCss)) {
            +NebulaBundle.message("pdf.render.see.also")
        }
        optionalSectionAttribute(element = element)
        includeChildren(renderer, element)
    }
}
