/*
 * Renders a Sup element as an HTML sup tag with the superscript class, carrying the element's id
 * and optional section attribute, and renders its children inside through the renderer.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.id
import kotlinx.html.sup

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Sup

class SupTemplate : Template<Sup>() {

    override fun render(renderer: Renderer, element: Sup): String =
        htmlTemplate().run {
            sup(classes = "superscript") {
                id = element.id
                optionalSectionAttribute(element)
                includeChildren(renderer, element)
            }
        }

    override val elementName: String
        get() = "sup"

}
