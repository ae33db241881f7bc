/*
 * Renders a ListTag as an ol or ul element. A Data helper first works out the CSS class, the
 * optional type, start and column attributes, and the rendered child content. render then writes
 * these onto the custom tag.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.unsafe
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.compiler.renderer.templates.customTag
import nebula.core.content.article.tags.ListTag

class ListTemplate : Template<ListTag>() {

    override val elementName: String = "list"

    override fun render(renderer: Renderer, element: ListTag): String {
        val data = Data(element, renderer)
        // Whether the list is ordered comes only from the list style.
        val listTagName = if (data.isOrdered) "ol" else "ul"
        return htmlTemplate().customTag(listTagName, classes = "list " + data.listTypeClass) {
            attributes["id"] = element.id
            notNullAttribute("type", data.typeAttributeValue)
            notNullAttribute("start", data.startAttributeValue)
            optionalSectionAttribute(element)
            notNullAttribute("data-columns", data.columnsAttributeValue)
            unsafe { +data.content }
        }
    }

    class Data(element: ListTag, renderer: Renderer) {
        val listStyle: ListTag.ListStyle = element.listStyle
        val isOrdered = listStyle.isOrdered

        private val horizontal = element.isHorizontal
        /**
         * Horizontal lists get the class suffix _horizontal whatever their style, so the tag's
         * classes become "list _horizontal". Other lists put the style's outputName after the
         * underscore.
         */
        val listTypeClass = if (horizontal) "_" + "horizontal" else "_" + listStyle.outputName
        var typeAttributeValue: String? = null
        var startAttributeValue: String? = null
        val columnsAttributeValue: String? = if (horizontal) element.columns.toString() else null

        val content: String = renderer.process(element.contentElements)

        init {
            // This runs after the property initializers above, so listStyle is already set, and
            // unordered lists keep both attributes null. Example: an ordered decimal list with
            // start 3 gets type "1" and start "3". Any other ordered style gets type "a", and a
            // start of 1 or less leaves start null.
            if (element.listStyle.isOrdered) {
                typeAttributeValue = if (listStyle.value == "decimal") "1" else "a"
                if (element.start > 1) {
                    startAttributeValue = element.start.toString()
                }
            }
        }
    }
}
