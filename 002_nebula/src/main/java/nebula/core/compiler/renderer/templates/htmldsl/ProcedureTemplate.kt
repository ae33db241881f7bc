/*
 * Turns a Procedure into an HTML section string. Data first runs the preface, inner content and
 * postface through the renderer, and the section is then built around those results. Collapsible
 * procedures always get a title inside collapse wrappers, while others get one only when a title
 * exists. Steps are inserted without escaping, in a bullet list for CHOICES and a numbered list
 * otherwise.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.HTMLTag
import kotlinx.html.HtmlBlockTag
import kotlinx.html.div
import kotlinx.html.h3
import kotlinx.html.id
import kotlinx.html.ol
import kotlinx.html.section
import kotlinx.html.ul
import kotlinx.html.unsafe

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Procedure

class ProcedureTemplate : Template<Procedure>() {
    override val elementName = "procedure"

    override fun render(renderer: Renderer, element: Procedure): String {
        val data = Data(element, renderer)
        return htmlTemplate().section(classes = "procedure-steps") {
            notNullAttribute("id", data.id)
            optionalSectionAttribute(element)
            if (element.isCollapsible) {
                div("collapse") {
                    div("collapse__title") {
                        notNullAttribute("data-expanded", data.expanded)
                        procedureTitle(renderer, element, data)
                    }
                    div("collapse__content") {
                        procedureContent(data)
                    }
                }
            } else {
                // Skipping the h3 here is why Data moves the element id onto the section in this
                // case.
                if (!data.titleIsEmpty) procedureTitle(renderer, element, data)
                procedureContent(data)
            }
        }
    }

    private fun HtmlBlockTag.procedureTitle(renderer: Renderer, element: Procedure, data: Data) {
        h3 {
            id = element.id
            attributes["data-toc"] = element.dataToc.preventDoubleEscaping()
            val titleElement = element.titleElement
            if (titleElement != null) {
                includeChildren(renderer, titleElement)
            } else {
                // This runs only when there is no title element. A null title becomes an empty
                // string and adds no text node.
                data.title.preventDoubleEscaping().takeIf { it.isNotEmpty() }?.let { +it }
            }
        }
    }

    private fun HtmlBlockTag.procedureContent(data: Data) {
        require(this is HTMLTag) { "HTMLTag required" }
        data.procedurePreface?.let { unsafe { +it } }
        // Any type other than CHOICES falls through to the numbered list.
        if (data.type == Procedure.ProcedureType.CHOICES) {
            ul("list _bullet") { unsafe { +data.procedureContentInside } }
        } else {
            ol("list _decimal") { unsafe { +data.procedureContentInside } }
        }
        data.procedurePostface?.let { unsafe { +it } }
    }

    class Data(element: Procedure, renderer: Renderer) {
        val titleIsEmpty = element.title.isNullOrBlank() && element.titleElement == null
        /**
         * The id goes on the h3 whenever one is rendered. It falls back to the section only when
         * no h3 appears, which means an empty title on a non-collapsible procedure.
         */
        val id = element.id.takeIf { titleIsEmpty && !element.isCollapsible }
        /**
         * Null when the procedure is collapsed by default, so only expanded procedures pass "true"
         * for the title div.
         */
        val expanded = "true".takeIf { !element.isCollapsedByDefault }
        val title = element.title.orEmpty()

        val type = element.type

        /**
         * A preface that renders to blank text becomes null and adds nothing.
         */
        val procedurePreface = element.preface.let { renderer.process(it).ifBlank { null } }
        val procedureContentInside = renderer.process(element.contentInside)
        /**
         * An empty postface skips processing entirely, and a blank processed result is also
         * dropped.
         */
        val procedurePostface = element.postface.takeIf { it.isNotEmpty() }
                ?.let { renderer.process(it).ifBlank { null } }
    }
}
