/*
 * Renders a Deflist as a dl element, with the already processed content elements inserted raw.
 * Data takes the style attribute from the title position and adds a title width only for one
 * style.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.dl
import kotlinx.html.id
import kotlinx.html.unsafe
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Deflist

class DeflistTemplate : Template<Deflist>() {
    override val elementName: String = "deflist"

    override fun render(renderer: Renderer, element: Deflist): String {
        val data = Data(element)

        return htmlTemplate().run {
            dl {
                id = element.id
                optionalSectionAttribute(element)
                attributes["data-style"] = data.styleAttributeValue
                notNullAttribute("data-title-width", data.titleWidthAttributeValue)
                unsafe {
                    raw(renderer.process(element.contentElements))
                }
            }
        }
    }

    private class Data(element: Deflist) {
        val styleAttributeValue: String = element.titlePosition.value
        /**
         * Only the style "title-left" produces a data-title-width value, taken from
         * element.style.outputValue. Every other style gives null.
         */
        val titleWidthAttributeValue: String? = if (styleAttributeValue == "title-left") element.style.outputValue else null
    }
}
