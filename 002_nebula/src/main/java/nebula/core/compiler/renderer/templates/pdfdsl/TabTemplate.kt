/*
 * Renders a Tab element for PDF output as a detached div holding an optional title block and a
 * bordered content block. doRender first builds a Data value, which escapes the title as HTML and
 * renders the children through the renderer. It then passes that value to the companion's
 * renderTabContent. renderTabContent accepts any ModelTagElement, not only a Tab, and takes its id
 * from that element.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.div
import kotlinx.html.id
import kotlinx.html.stream.createHTML
import kotlinx.html.unsafe
import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.BorderedElementCss
import nebula.core.compiler.renderer.templates.DetachedCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.TabContentCss
import nebula.core.compiler.renderer.templates.TabTitleCss
import nebula.core.content.article.tags.Tab
import nebula.core.model.ModelTagElement

class TabTemplate : PdfTemplate<Tab>() {
    override val elementName = "tab"

    override fun doRender(renderer: PdfRenderer, element: Tab): String {
        val data = Data(element, renderer)
        return renderTabContent(renderer, element, data)
    }

    /**
     * Both fields already hold HTML: the title is escaped and the content is rendered markup, so
     * renderTabContent inserts them with unsafe and does not escape them again.
     */
    class Data(
        val title: String?,
        val content: String,
    ) {
        constructor(element: Tab, renderer: PdfRenderer) : this(
            title = ArticleRenderUtils.escapeHtml(element.title),
            content = renderer.process(element.children)
        )
    }

    companion object {
        fun renderTabContent(renderer: PdfRenderer, element: ModelTagElement, data: Data): String =
            createHTML(prettyPrint = false).div(classes(renderer, DetachedCss)) {
                id = element.getGlobalPdfId()

                // Title if present
                data.title?.let { title ->
                    div(classes(renderer, TabTitleCss)) {
                        div { unsafe { +title } }
                    }
                }

                // Content
                div(classes(renderer, BorderedElementCss, TabContentCss)) {
                    unsafe { +data.content }
                }
            }
    }
}
