/*
 * Renders a Format element as a span whose inner markup is the rendered children wrapped in HTML
 * tags chosen from the element's formatting flags. Each formatter pairs a test on FormattingData
 * with a wrapping function, and formatContent receives the children's rendered string together
 * with the whole list. The span carries the element's id and optional section attribute, and the
 * wrapped string goes inside it without escaping.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.span
import kotlinx.html.unsafe
import kotlinx.html.id

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Formatter
import nebula.core.compiler.renderer.templates.FormattingData
import nebula.core.compiler.renderer.templates.Template
import nebula.core.compiler.renderer.templates.formatContent
import nebula.core.compiler.renderer.templates.renderChildrenContent
import nebula.core.content.article.tags.Format

internal class FormatTemplate : Template<Format>() {
    override val elementName = "format"

    /**
     * Only the color wrapper inserts a value taken from the element, so it alone runs that value
     * through escapeAttributeValue; the others add fixed tags around the content.
     */
    private val formatters: List<Formatter> = listOf(
        Formatter({ it.color != null }) { formattingData, content -> "<font style=\"color:${escapeAttributeValue(formattingData.color.toString())}\">$content</font>" },
        Formatter({ it.isSuperscript }) { _, content -> """<sup class="superscript">$content</sup>""" },
        Formatter({ it.isSubscript }) { _, content -> """<sub class="subscript">$content</sub>""" },
        Formatter({ it.isUnderline }) { _, content -> """<u>$content</u>""" },
        Formatter({ it.isStrikethrough }) { _, content -> """<span class="text-line-through">$content</span>""" },
        Formatter({ it.isItalic }) { _, content -> "<i>$content</i>" },
        Formatter({ it.isBold }) { _, content -> "<b>$content</b>" },
    )

    /**
     * Escapes the five characters that could end or break a double-quoted HTML attribute, so a
     * color string cannot close the style attribute. Example: a"b becomes a&quot;b.
     */
    private fun escapeAttributeValue(value: String): String {
        // The input length is only a starting capacity; the builder grows whenever a one-character
        // entity replacement makes the output longer.
        val builder = StringBuilder(value.length)
        for (ch in value) {
            when (ch) {
                '&' -> builder.append("&amp;")
                '<' -> builder.append("&lt;")
                '>' -> builder.append("&gt;")
                '"' -> builder.append("&quot;")
                '\'' -> builder.append("&#39;")
                else -> builder.append(ch)
            }
        }
        return builder.toString()
    }

    override fun render(renderer: Renderer, element: Format): String {
        val formattingData = FormattingData(element)
        // The children are rendered to a string before any wrapping, so the formatters work on
        // finished markup.
        val formattedContent = formatContent(formattingData, renderChildrenContent(renderer, element), formatters)

        val formattedElement = htmlTemplate().span {
            id = element.id
            optionalSectionAttribute(element)
            // unsafe keeps the tags added by the formatters as markup instead of escaping them
            // into visible text.
            unsafe {
                +formattedContent
            }
        }
        return formattedElement
    }
}
