/*
 * Renders a Sup element for PDF output as one unindented HTML sup tag that carries the element's
 * global PDF id, an optional section attribute and its rendered children.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.id
import kotlinx.html.stream.createHTML
import kotlinx.html.sup
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.Sup

class SupTemplate : PdfTemplate<Sup>() {
    override val elementName = "sup"

    /**
     * With prettyPrint off, kotlinx.html adds no line breaks or indentation around the inline
     * superscript.
     */
    override fun doRender(renderer: PdfRenderer, element: Sup): String = createHTML(prettyPrint = false).sup {
        id = element.getGlobalPdfId()
        optionalSectionAttribute(element)
        includeChildren(renderer, element)
    }
}
