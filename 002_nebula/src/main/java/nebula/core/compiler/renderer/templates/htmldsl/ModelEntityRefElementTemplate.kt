/*
 * Renders a model entity reference as the element's text content, unchanged and with no HTML
 * wrapper.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.model.ModelEntityRefElement

class ModelEntityRefElementTemplate : Template<ModelEntityRefElement>() {
    override val elementName: String = "MODEL_ENTITY_REF_ELEMENT"

    override fun render(renderer: Renderer, element: ModelEntityRefElement): String {
        // No escaping or whitespace processing is applied here.
        return element.textContent
    }

}
