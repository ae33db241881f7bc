/*
 * Renders a tooltip element as an inline span holding its global PDF id, optional section
 * attribute and rendered children. No tooltip text, title or class is added here, so only the
 * children appear in the output.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.id
import kotlinx.html.span
import kotlinx.html.stream.createHTML

import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.Tooltip

class TooltipTemplate : PdfTemplate<Tooltip>() {

    override val elementName: String = "tooltip"

    override fun doRender(renderer: PdfRenderer, element: Tooltip): String {
        return createHTML().span {
            id = element.getGlobalPdfId()
            optionalSectionAttribute(element)
            includeChildren(renderer, element)
        }
    }
}
