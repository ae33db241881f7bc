/*
 * Renders a UI path as an inline span for PDF output, styled with the FilepathCss class also used
 * for file paths. The span carries a global PDF id and the optional section attribute, with its
 * children rendered inside.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.id
import kotlinx.html.span
import kotlinx.html.stream.createHTML
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.FilepathCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.UiPath

class UiPathTemplate : PdfTemplate<UiPath>() {
    override val elementName: String = "ui-path"

    override fun doRender(renderer: PdfRenderer, element: UiPath): String {
        // With prettyPrint off, the span gets no added whitespace.
        return createHTML(prettyPrint = false).span(classes = classes(renderer, FilepathCss)) {
            id = element.getGlobalPdfId()
            optionalSectionAttribute(element)
            includeChildren(renderer, element)
        }
    }
}
