/*
 * Renders a Tooltip element as a span with class tooltip, carrying the element id, an optional
 * section attribute and the rendered children.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.id
import kotlinx.html.span
import kotlinx.html.title
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Tooltip

class TooltipTemplate : Template<Tooltip>() {

    override val elementName: String = "tooltip"

    override fun render(renderer: Renderer, element: Tooltip): String {
        return htmlTemplate().span("tooltip") {
            id = element.id
            // The title attribute is written only when the term is non-null.
            element.term?.let { title = it }
            optionalSectionAttribute(element)
            includeChildren(renderer, element)
        }
    }
}
