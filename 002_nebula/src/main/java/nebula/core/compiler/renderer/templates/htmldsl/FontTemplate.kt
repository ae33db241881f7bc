/*
 * Renders a Font as a font element with an inline color style. When it has no color property, only
 * its children are rendered, with no wrapper.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import com.intellij.writerside.nebula.util.color.ColorInfo
import kotlinx.html.id
import kotlinx.html.style
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.compiler.renderer.templates.htmldsl.tags.font
import nebula.core.content.article.tags.Font

class FontTemplate : Template<Font>() {
    override val elementName: String = "font"


    override fun render(renderer: Renderer, element: Font): String {
        val data = Data(element)

        if (data.color != null) {
            return htmlTemplate().run {
                font {
                    style = "color: ${data.color}"
                    id = element.id
                    optionalSectionAttribute(element)

                    includeChildren(renderer, element)
                }
            }
        } else return renderer.process(element.children)
    }

    private class Data(element: Font) {
        companion object {
            /**
             * Shared by all Data instances, this maps each color name in
             * ColorInfo.AVAILABLE_COLORS to its hex string.
             */
            private val colorTable: Map<String, String> =
                ColorInfo.AVAILABLE_COLORS.mapValues { it.value.hexString }
        }

        /**
         * A value that matches HEX_COLOR_REGEX is kept as it is. A known color name is swapped for
         * its hex string, and an unknown name goes into the style unchanged.
         */
        val color: String? = element
            .getProperty("color")
            ?.let { originalValue ->
                if (ColorInfo.HEX_COLOR_REGEX.matches(originalValue)) originalValue
                else colorTable[originalValue] ?: originalValue
            }
    }
}
