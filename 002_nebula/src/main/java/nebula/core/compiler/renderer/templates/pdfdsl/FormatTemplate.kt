/*
 * Renders a Format element for PDF output. Its children are first rendered to an HTML string.
 * formatContent then wraps that string using the formatters whose conditions hold for the
 * element's FormattingData. The result is placed, unescaped, inside a span that carries the
 * element's global PDF id.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.span
import kotlinx.html.stream.createHTML
import kotlinx.html.unsafe
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.Formatter
import nebula.core.compiler.renderer.templates.FormattingData
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.formatContent
import nebula.core.compiler.renderer.templates.renderChildrenContent
import nebula.core.content.article.tags.Format
import kotlinx.html.id

class FormatTemplate : PdfTemplate<Format>() {
    override val elementName: String = "format"

    /**
     * Each Formatter pairs a test on FormattingData with a function that wraps the content in a
     * tag. Colour alone reads a value, placing it into the style attribute. The list is handed to
     * formatContent in this order.
     */
    private val formatters: List<Formatter> = listOf(
        Formatter({it.color != null}, {data, content -> "<font style=\"color:${data.color}\">$content</font>"}),
        Formatter({ data -> data.isSuperscript }, { _, content -> "<sup>$content</sup>" }),
        Formatter({ data -> data.isSubscript }, { _, content -> "<sub>$content</sub>" }),
        Formatter({ data -> data.isUnderline }, { _, content -> "<u>$content</u>" }),
        Formatter({ data -> data.isStrikethrough }, { _, content -> "<span style=\"text-decoration:line-through\">$content</span>" }),
        Formatter({ data -> data.isItalic }, { _, content -> "<i>$content</i>" }),
        Formatter({ data -> data.isBold }, { _, content -> "<b>$content</b>" }),
    )

    override fun doRender(renderer: PdfRenderer, element: Format): String {
        val data = FormattingData(element)
        val formattedContent = formatContent(data, renderChildrenContent(renderer,element), formatters)
        return createHTML(prettyPrint = false).span {
            id = element.getGlobalPdfId()
            // unsafe inserts the string as raw markup, so the sup, sub, u, i, b, font and span
            // tags built above stay tags rather than being escaped into visible text.
            unsafe {
                +formattedContent
            }
        }
    }
}
