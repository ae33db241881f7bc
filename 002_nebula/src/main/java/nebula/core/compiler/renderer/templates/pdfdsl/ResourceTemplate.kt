/*
 * Renders a resource tag as a span with the element's global PDF id. The visible text combines the
 * tag's text content with its resolved file name.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.id
import kotlinx.html.span
import kotlinx.html.unsafe
import kotlinx.html.stream.createHTML
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.ResourceTag

class ResourceTemplate : PdfTemplate<ResourceTag>() {
    override val elementName = "resource"

    override fun doRender(renderer: PdfRenderer, element: ResourceTag): String {
        return createHTML().span {
            val title = element.textContent
            val gui = element.fileName.result
            // Example: title "Logs" and file "log.txt" give "Logs (log.txt)". A blank title with
            // "log.txt" gives "log.txt". A blank title with no file name gives "".
            val text = when {
                title.isNotBlank() -> "$title ($gui)"
                gui != null -> "$gui"
                else -> ""
            }
            id = element.getGlobalPdfId()
            optionalSectionAttribute(element)
            // Written raw, so neither the title nor the file name is escaped.
            unsafe { +text }
        }
    }
}
