/*
 * Renders a property tag as an emphasized span whose text is the property value and whose id is
 * the element's global PDF id.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.id
import kotlinx.html.span
import kotlinx.html.stream.createHTML
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.EmphasisCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.content.article.tags.Property

class PropertyTemplate : PdfTemplate<Property>() {
    override val elementName: String = "property"
    override fun doRender(renderer: PdfRenderer, element: Property): String {
        val css = classes(renderer, EmphasisCss)
        return createHTML().span(classes = css) {
            val value: String = element.value
            id = element.getGlobalPdfId()
            +value
        }
    }
}
