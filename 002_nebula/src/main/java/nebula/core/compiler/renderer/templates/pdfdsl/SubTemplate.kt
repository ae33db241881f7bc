/*
 * Renders a subscript element for PDF output as an HTML sub string. Unlike the sibling templates
 * it passes no CSS classes, and it only sets the global PDF id and optional section attribute
 * around the element's rendered children.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.id
import kotlinx.html.stream.createHTML
import kotlinx.html.sub

import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.Sub

class SubTemplate : PdfTemplate<Sub>() {
    override val elementName: String = "sub"

    override fun doRender(renderer: PdfRenderer, element: Sub): String =
        createHTML().sub {
            id = element.getGlobalPdfId()
            optionalSectionAttribute(element = element)
            includeChildren(renderer, element)
        }
}
