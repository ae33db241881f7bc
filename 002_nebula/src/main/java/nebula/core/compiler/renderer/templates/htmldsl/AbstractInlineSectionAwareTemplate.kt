/*
 * Base class for inline templates that wrap a model tag element's rendered children in a span. The
 * span's class comes from the subclass's cssClass, and it also carries the element's id and the
 * optional section attribute.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.id
import kotlinx.html.span
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.model.ModelTagElement

abstract class AbstractInlineSectionAwareTemplate : Template<ModelTagElement>() {

    protected abstract val cssClass: String

    override fun render(renderer: Renderer, element: ModelTagElement): String {
        return htmlTemplate().span(cssClass) {
            id = element.id

            optionalSectionAttribute(element)

            includeChildren(renderer, element)
        }
    }


}
