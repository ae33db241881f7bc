/*
 * Renders a Deflist as an HTML dl element for PDF output. The element's title position is stored
 * in a "date-style" attribute, and the contents are rendered by the renderer.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.dl
import kotlinx.html.id
import kotlinx.html.stream.createHTML
import kotlinx.html.unsafe
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.Deflist

/**
 * PDF renderer template for [Deflist].
 */
class DeflistTemplate : PdfTemplate<Deflist>() {
    override val elementName: String
        get() = "deflist"

    override fun doRender(renderer: PdfRenderer, element: Deflist): String {
        return createHTML().dl {
            id = element.getGlobalPdfId()

            // Add style attributes
            attributes["date-style"] = element.titlePosition.value

            optionalSectionAttribute(element)
            // The contents are produced by `renderer.process` on `contentElements` and inserted
            // unescaped, and each Def child then renders its own dt/dd pair inside this dl.
            unsafe {
                +renderer.process(element.contentElements)
            }
        }
    }
}
