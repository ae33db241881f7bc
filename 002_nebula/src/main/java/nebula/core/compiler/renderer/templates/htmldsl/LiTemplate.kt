/*
 * Renders an Li element as an li string with the list__item class, its id and a data-section
 * attribute only when a section exists.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.id
import kotlinx.html.li

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Li

class LiTemplate : Template<Li>() {
    override val elementName: String = "li"

    override fun render(renderer: Renderer, element: Li): String =
        htmlTemplate().li("list__item") {
            id = element.id
            optionalSectionAttribute(element)
            // Children are rendered through the renderer and inserted without escaping.
            includeChildren(renderer, element)
        }
}
