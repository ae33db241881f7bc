/*
 * Renders a Tabs element for PDF output as a plain div with no classes, which carries the
 * element's global PDF id and holds its rendered children.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.div
import kotlinx.html.id
import kotlinx.html.stream.createHTML
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.content.article.tags.Tabs

class TabsTemplate : PdfTemplate<Tabs>() {
    override val elementName = "tabs"

    override fun doRender(renderer: PdfRenderer, element: Tabs): String = createHTML(prettyPrint = false).div {
        id = element.getGlobalPdfId()
        includeChildren(renderer, element)
    }
}
