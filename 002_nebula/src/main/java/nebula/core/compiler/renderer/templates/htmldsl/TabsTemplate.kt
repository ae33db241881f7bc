package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.div
import kotlinx.html.id
import kotlinx.html.unsafe
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Tabs
import nebula.core.model.ModelTagElement
import nebula.util.Utils

/**
 * Renders a tabs element as a single div with class "tabs", carrying its id, group and the list of
 * anchors its tabs contain.
 */
class TabsTemplate : Template<Tabs>() {

    override val elementName = "tabs"

    override fun render(renderer: Renderer, element: Tabs): String {
        val data = Data(element, renderer)
        return htmlTemplate()
            .div(classes = "tabs") {
                id = element.id
                optionalSectionAttribute(
                    element = element
                )
                notNullAttribute(name = "data-group", value = data.groupAttributeValue)
                notNullAttribute(name = "data-anchors", value = data.dataAnchors)
                // The tab bodies are already rendered HTML from the renderer, so they go in
                // unescaped; escaping them here would print the markup as text.
                unsafe {
                    +data.tabsContent
                }
            }
    }

    class Data(element: Tabs, renderer: Renderer) {
        /**
         * A missing group property yields null, which leaves out the data-group attribute
         * entirely.
         */
        val groupAttributeValue = if (element.hasProperty("group"))
            element.getProperty("group")
        else
            null

        val tabsContent = renderer.process(element.tabs)

        /**
         * Null when neither the element nor any descendant is a block element, so data-anchors is
         * then omitted. Note the check looks at all descendants but the list holds only direct
         * children, so it can be "[]".
         */
        val dataAnchors = getAnchorsListAsString(element)
    }

    companion object {

        /**
         * Returns `true` if this element is a block element or has any block elements among its descendants,
         * otherwise `false`
         */
        private fun hasChildAnchors(element: ModelTagElement): Boolean =
            (element.isBlockElement || element.getDescendantElementsAsList().any { it.isBlockElement })

        /**
         * Returns the sorted IDs of all direct children of this element that are block elements.
         */
        private fun getChildAnchors(element: ModelTagElement): List<String> {
            // Sorting keeps the attribute value stable regardless of child order, e.g. children b,
            // a give "[a" + separator + "b]".
            return element.childElementsAsList
                .filter { it.isBlockElement }
                .map { it.id }
                .sorted()
        }

        /**
         * Returns a string containing an array-list of the IDs of child block elements belonging to this element. If
         * [hasChildAnchors] is `false` for this element, this returns `null`.
         */
        private fun getAnchorsListAsString(element: ModelTagElement): String? =
            if (hasChildAnchors(element))
                "[" +
                getChildAnchors(element = element)
                    .joinToString(separator = Utils.LIST_SEPARATOR_DEFAULT) +
                "]"
            else
                null
    }
}
