/*
 * Renders a B element as an HTML b tag that carries the element's id and the optional section
 * attribute. The element's children are rendered inside the tag through includeChildren.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.b
import kotlinx.html.id
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.B

class BTemplate : Template<B>() {

    override val elementName: String = "b"

    override fun render(renderer: Renderer, element: B): String {

        return htmlTemplate()
            .b {
                id = element.id

                optionalSectionAttribute(element)

                includeChildren(renderer, element)
            }

    }
}
