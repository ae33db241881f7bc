/*
 * Base class for admonition block templates. Each subclass supplies type, and render wraps the
 * element's rendered children in an aside with class prompt that carries that type, the id and the
 * optional section attribute.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.aside
import kotlinx.html.id
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.model.ModelTagElement

abstract class AbstractAdmonitionBlockTemplate : Template<ModelTagElement>() {

    abstract val type: String


    override fun render(renderer: Renderer, element: ModelTagElement): String {
        return htmlTemplate().aside(
            classes = "prompt"
        ) {

            attributes["data-type"] = type

            // A missing title property gives an empty data-title rather than omitting the
            // attribute.
            attributes["data-title"] = (element.getProperty("title") ?: "")

            optionalSectionAttribute(element)

            id = element.id

            includeChildren(renderer, element)
        }
    }

}
