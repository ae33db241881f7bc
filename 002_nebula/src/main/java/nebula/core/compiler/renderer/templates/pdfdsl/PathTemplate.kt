/*
 * Renders a path tag as a span for the PDF output, using the file path CSS class obtained from
 * classes.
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
import nebula.core.content.article.tags.Path

class PathTemplate : PdfTemplate<Path>() {
    override val elementName: String = "path"

    override fun doRender(
        renderer: PdfRenderer,
        element: Path,
    ): String {
        // The id and the section attribute are set before includeChildren. The streaming builder
        // writes the opening tag once content starts, so they must come first. The child elements
        // are then rendered inside the span by the renderer.
        return createHTML(false).span(classes(renderer, FilepathCss)) {
            id = element.getGlobalPdfId()
            optionalSectionAttribute(element)
            includeChildren(renderer, element)
        }
    }
}
