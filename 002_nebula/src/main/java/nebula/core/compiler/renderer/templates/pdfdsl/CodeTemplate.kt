/*
 * Renders a Code element as an inline HTML span for PDF output, styled with the class string that
 * `classes` builds from the renderer and InlineCodeCss.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.id
import kotlinx.html.span
import kotlinx.html.stream.createHTML
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.InlineCodeCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.Code

class CodeTemplate : PdfTemplate<Code>() {
    override val elementName: String
        get() = "code"

    override fun doRender(renderer: PdfRenderer, element: Code): String {
        return createHTML().span(
            classes(
                renderer,
                InlineCodeCss,
            ),
        ) {
            // The id and the optional section attribute are set before `includeChildren`, because
            // the streaming HTML builder writes the opening tag once content begins.
            id = element.getGlobalPdfId()

            optionalSectionAttribute(element)
            includeChildren(renderer, element)
        }
    }
}
