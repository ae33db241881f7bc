/*
 * Renders a model entity reference element for the PDF output as its plain text content, with no
 * markup, id or escaping added.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.model.ModelEntityRefElement

class ModelEntityRefElementTemplate : PdfTemplate<ModelEntityRefElement>() {
    override val elementName: String = "MODEL_ENTITY_REF_ELEMENT"

    override fun doRender(
        renderer: PdfRenderer,
        element: ModelEntityRefElement,
    ): String {
        return element.textContent
    }
}
