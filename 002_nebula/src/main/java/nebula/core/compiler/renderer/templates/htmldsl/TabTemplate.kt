/*
 * Renders a Tab as a tabs__content div whose data attributes carry the sync group key, the escaped
 * title and the selected flag, with the tab's rendered children inserted as raw HTML. Data gathers
 * these values, including the rendered children, before any markup is built. The companion's
 * renderTabContent takes any ModelBaseXmlElement together with a Data, not only a Tab.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.div
import kotlinx.html.id
import kotlinx.html.unsafe

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Tab
import nebula.core.model.ModelBaseXmlElement

class TabTemplate : Template<Tab>() {

    class Data(
        val syncTabsAttributeValue: String?,
        val title: String?,
        val selected: String?,
        val content: String
    ) {
        /**
         * Null stands for absent here: groupKey is read only when the group-key property exists,
         * and selected is null rather than "false" for an unselected tab.
         */
        constructor(element: Tab, renderer: Renderer) : this(
            if (element.hasProperty("group-key")) element.groupKey else null,
            ArticleRenderUtils.escapeHtml(element.title),
            if (element.isSelected) "true" else null,
            renderer.process(element.children)
        )
    }

    override fun render(renderer: Renderer, element: Tab): String =
        renderTabContent(renderer, element, Data(element, renderer))

    override val elementName: String
        get() = "tab"

    companion object {
        fun renderTabContent(renderer: Renderer, element: ModelBaseXmlElement<*>, data: Data) =
            htmlTemplate().run {
                div(classes = "tabs__content") {
                    attributes["data-gtm"] = "tab"
                    id = element.id
                    notNullAttribute("data-sync-tabs", data.syncTabsAttributeValue)
                    optionalSectionAttribute(element)
                    // The title was already escaped in Data, so preventDoubleEscaping is applied
                    // to it before it goes into the attribute.
                    notNullAttribute("data-title", data.title?.preventDoubleEscaping())
                    notNullAttribute("data-selected", data.selected)
                    unsafe { +data.content }
                }
            }
    }
}
