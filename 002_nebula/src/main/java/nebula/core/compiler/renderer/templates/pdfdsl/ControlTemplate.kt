/*
 * Renders a Control element as an HTML span for PDF output, styled with the class string built
 * from the renderer and ControlCss. It sets the span's global PDF id and optional section
 * attribute, and only then adds the element's rendered children.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.id
import kotlinx.html.span
import kotlinx.html.stream.createHTML
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.ControlCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.Control

/**
 * PDF renderer template for [Control].
 */
class ControlTemplate : PdfTemplate<Control>() {
    override val elementName: String
        get() = "control"

    override fun doRender(renderer: PdfRenderer, element: Control): String {
        return createHTML().span(
            classes(
                renderer,
                ControlCss,
            ),
        ) {
            id = element.getGlobalPdfId()

            optionalSectionAttribute(element)
            // Children are rendered through the same renderer, so nested tags inside the control
            // use their own PDF templates.
            includeChildren(renderer, element)
        }
    }
}
