/*
 * Renders a bold element for PDF output as a serialized `<b>` tag, tagged with the element's
 * global PDF id and optional section attribute, with its children rendered inside.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.b
import kotlinx.html.id
import kotlinx.html.stream.createHTML

import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.B

class BTemplate : PdfTemplate<B>() {
    override val elementName = "b"
    override fun doRender(renderer: PdfRenderer, element: B) = createHTML().b {
        id = element.getGlobalPdfId()
        optionalSectionAttribute(element)
        includeChildren(renderer, element)
    }
}
