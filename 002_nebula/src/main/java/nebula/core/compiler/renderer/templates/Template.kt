/*
 * Declares a template that renders one element kind to a string, identified by elementName.
 */
package nebula.core.compiler.renderer.templates

import nebula.core.compiler.renderer.Renderer
import nebula.core.model.ModelBaseElement

abstract class Template<E : ModelBaseElement<*>> {
    abstract fun render(renderer: Renderer, element: E): String
    abstract val elementName: String
}
