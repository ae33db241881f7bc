/*
 * Renders an Anchor as an empty a element whose name attribute holds the element's id. The result
 * is a link target with no text, plus the optional section attribute.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.a
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Anchor

class AnchorTemplate : Template<Anchor>() {

    override val elementName: String = "anchor"


    override fun render(renderer: Renderer, element: Anchor): String {
        return htmlTemplate()
            .a {
                attributes["name"] = element.id

                optionalSectionAttribute(element)
            }
    }
}
