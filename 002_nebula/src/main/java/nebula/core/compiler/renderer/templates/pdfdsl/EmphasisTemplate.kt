/*
 * Renders an Emphasis element for PDF output as one compact HTML span. The span gets style classes
 * resolved through the renderer for EmphasisCss, the element's global PDF id and an optional
 * section attribute, and its children are rendered inside it.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.id
import kotlinx.html.span
import kotlinx.html.stream.createHTML
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.EmphasisCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.Emphasis

class EmphasisTemplate : PdfTemplate<Emphasis>() {
    override val elementName: String = "emphasis"

    /**
     * prettyPrint = false emits the span without added indentation or line breaks, so no stray
     * whitespace enters the surrounding text.
     */
    override fun doRender( renderer : PdfRenderer,  element: Emphasis): String =  createHTML(prettyPrint = false).span(classes(renderer,EmphasisCss)) {
        id = element.getGlobalPdfId()
        optionalSectionAttribute(element)
        includeChildren(renderer, element)
    }

}
