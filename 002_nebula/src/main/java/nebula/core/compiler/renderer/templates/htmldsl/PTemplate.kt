/*
 * Renders a P tag as an HTML p element with the tag's id, an optional section attribute and its
 * children rendered inside it.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.id
import kotlinx.html.p
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.P

class PTemplate : Template<P>() {

    override val elementName: String = "p"

    override fun render(renderer: Renderer, element: P): String {
        return htmlTemplate().p {
            id = element.id
            optionalSectionAttribute(element)
            includeChildren(renderer, element)
        }
    }
}
