/*
 * Renders a Li element as a non-pretty-printed li tag. The tag carries the list-item CSS class,
 * the element's global PDF id and the optional section attribute, and the element's children are
 * rendered inside it.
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
import nebula.core.content.article.tags.Li

class LiTemplate : PdfTemplate<Li>() {
    override val elementName = "li"

    override fun doRender(renderer: PdfRenderer, element: Li) =
        createHTML(false).li(classes(renderer, ListItemCss)) {
            id = element.getGlobalPdfId()
            optionalSectionAttribute(element)
            includeChildren(renderer, element)
        }
}
