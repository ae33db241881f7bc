/*
 * Renders a procedure step for PDF output as an li string with the list-item class. It carries the
 * step's global PDF id and optional section attribute and contains the step's rendered children.
 * No list element is emitted here, so the surrounding list markup is not produced by this
 * template.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.id
import kotlinx.html.li
import kotlinx.html.stream.createHTML

import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.ListItemCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.Step

class StepTemplate : PdfTemplate<Step>() {
    override val elementName: String = "step"

    override fun doRender(renderer: PdfRenderer, element: Step): String =
        createHTML().li(classes = classes(renderer, ListItemCss)) {
            id = element.getGlobalPdfId()
            optionalSectionAttribute(element = element)
            includeChildren(renderer, element)
        }
}
