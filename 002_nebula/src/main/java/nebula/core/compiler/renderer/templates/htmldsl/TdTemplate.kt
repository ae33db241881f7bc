/*
 * Renders a table cell model element to an HTML string, choosing a th tag for header cells and a
 * td tag otherwise, then filling it with the id, optional section, width and span attributes and
 * the rendered children.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.HTMLTag
import kotlinx.html.TagConsumer
import kotlinx.html.th
import kotlinx.html.td
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Td

class TdTemplate : Template<Td>() {

    override val elementName = "td"

    override fun render(renderer: Renderer, element: Td): String =
        htmlTemplate()
            .thOrTd(element) {
                attributes["id"] = element.id
                optionalSectionAttribute(
                    element = element
                )
                notNullAttribute(
                    name = "width",
                    value = element.width
                )
                // A null colspan or a value of 1 writes no attribute, while a colspan of 3 becomes
                // colspan="3"; rowspan below follows the same rule.
                element
                    .colspan
                    ?.takeIf { it != 1 } // Only set colspan if it is something other than 1
                    ?.let { attributes["colspan"] = "$it" }
                element
                    .rowspan
                    ?.takeIf { it != 1 } // Only set rowspan if it is something other than 1
                    ?.let { attributes["rowspan"] = "$it" }
                includeChildren(
                    renderer = renderer,
                    element = element
                )
            }

    /**
     * The block is crossinline so that one attribute-building lambda can be handed to either
     * builder, and T is whatever the tag consumer produces.
     */
    private inline fun <T, C : TagConsumer<T>>
            C.thOrTd(
                element: Td,
                crossinline block: HTMLTag.() -> Unit
            ) : T =
        if (element.isHeaderCell) {
            th(block = block)
        } else {
            td(block = block)
        }
}
