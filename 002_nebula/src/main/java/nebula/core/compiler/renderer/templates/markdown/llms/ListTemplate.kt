/*
 * Renders a list as Markdown items, each indented by two spaces and followed by a blank line.
 * Items are numbered from 1 when the list style is ordered and get an asterisk bullet otherwise.
 * The text of each item comes from the renderer's dispatch on that item.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.ListTag
import nebula.core.model.ModelBaseXmlElement

/**
 * Нумерованный список:   1. li
 * Маркированный список:   * li
 * Каждый пункт отделяется пустой строкой
 */
class ListTemplate : LlmsTxtTemplate<ListTag>() {

    override val elementName = "list"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        val list = element as? ListTag ?: return ""

        return buildString {
            val isOrdered = list.listStyle.isOrdered
            val listItems = list.listItems
            // Ordered items keep their rendered text untouched, so line breaks inside an item
            // survive. Only bulleted items are trimmed and collapsed.
            if (isOrdered) {
                // The count starts at 1 and rises by one per item, so three items are written as "
                // 1.", "  2." and "  3.".
                var itemNumber = 1
                listItems.forEach {
                    append("  $itemNumber. ${renderer.process(it)}")
                    appendLine()
                    appendLine()
                    itemNumber++
                }
            } else {
                listItems.forEach {
                    // пробельные символы внутри пункта схлопываются в один пробел
                    val processed = removeExtraSpaces(renderer.process(it).trim())
                    append("  * $processed")
                    // The first appendLine ends the item's line, and the second leaves an empty
                    // line before the next item.
                    appendLine()
                    appendLine()
                }
            }
        }
    }
}
