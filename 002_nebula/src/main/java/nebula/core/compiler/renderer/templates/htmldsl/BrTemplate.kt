/*
 * Renders a model "br" tag element as an HTML line break using the kotlinx.html builder.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.br
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.model.ModelTagElement

class BrTemplate : Template<ModelTagElement>() {
    override val elementName: String = "br"

    /**
     * The renderer and the element's attributes and children are never read, so every such element
     * yields the same br tag.
     */
    override fun render(renderer: Renderer, element: ModelTagElement): String {
        return htmlTemplate().br()
    }
}
