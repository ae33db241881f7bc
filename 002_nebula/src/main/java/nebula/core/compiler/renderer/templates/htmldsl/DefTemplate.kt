/*
 * Renders a Def as a dt and a dd fragment. Data works out the title and the expand attribute
 * values before the dt is built.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.dd
import kotlinx.html.dt
import kotlinx.html.id
import kotlinx.html.unsafe
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Def

class DefTemplate : Template<Def>() {
    override val elementName: String = "def"

    override fun render(renderer: Renderer, element: Def): String {
        val data = Data(element)

        // The dt and the dd come from two separate htmlTemplate calls and are joined as strings,
        // so no element wraps the pair.
        return htmlTemplate().run {
            dt {
                id = element.id
                optionalSectionAttribute(element)
                notNullAttribute("data-expandable", data.expandableAttributeValue)
                notNullAttribute("data-expanded", data.expandedAttributeValue)

                val titleElement = element.titleElement
                // A title element is rendered before the plain title is considered. The plain
                // title is inserted unescaped after it passes through escapePotentiallyEscapedText
                // in Data.
                if (titleElement != null) includeChildren(renderer, titleElement)
                else data.title?.let { unsafe { +it } }
            }
        } + htmlTemplate().run {
            dd {
                includeChildren(renderer, element)
            }
        }
    }

    class Data(element: Def) {
        val title: String? = ArticleRenderUtils.escapePotentiallyEscapedText(element.title)
        val expandableAttributeValue: String?
        val expandedAttributeValue: String?

        init {
            // A collapsible Def that is collapsed by default gives expandable "true" and expanded
            // "false". A Def that is not collapsible gives expandable "false" and a null expanded
            // value.
            if (element.isCollapsible) {
                expandableAttributeValue = "true"
                expandedAttributeValue = if (element.isCollapsedByDefault) "false" else "true"
            }
            else {
                expandableAttributeValue = "false"
                expandedAttributeValue = null
            }
        }
    }
}
