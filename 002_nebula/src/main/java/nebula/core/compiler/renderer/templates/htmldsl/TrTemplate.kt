/*
 * Renders a table-row element as an HTML tr tag with kotlinx.html. A TR is built with a class
 * taken from headerClassIfHeader, then visitAndFinalize writes the id, the section attribute and
 * the rendered children into the template, and the result is appended to the string.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.TR
import kotlinx.html.attributesMapOf
import kotlinx.html.id
import kotlinx.html.visitAndFinalize

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Tr

class TrTemplate : Template<Tr>() {

    override val elementName: String = "tr"

    override fun render(renderer: Renderer, element: Tr) = buildString {

        val template = htmlTemplate()

        val tr = TR(
            attributesMapOf("class", headerClassIfHeader(element)),
            template
        )
        append(tr.visitAndFinalize(template) {
            id = element.id
            optionalSectionAttribute(element)
            includeChildren(renderer, element)
        })
    }

    /**
     * Ordinary rows get null here, and attributesMapOf drops a null value, so only header rows
     * carry the ijRowHead class attribute.
     */
    private fun headerClassIfHeader(row: Tr): String? = if (row.isHeaderRow) "ijRowHead" else null

}
