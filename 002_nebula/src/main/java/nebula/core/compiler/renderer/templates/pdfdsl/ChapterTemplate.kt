/*
 * Renders a Chapter as a PDF HTML section. The section gets the detached CSS classes and, when
 * present, a data-section attribute. Inside it come, in order: a heading whose tag follows the
 * chapter level, the chapter's first Tldr child rendered inline, and then every child through
 * includeChildren.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.HTMLTag
import kotlinx.html.h1
import kotlinx.html.h2
import kotlinx.html.h3
import kotlinx.html.h4
import kotlinx.html.h5
import kotlinx.html.h6
import kotlinx.html.section
import kotlinx.html.stream.createHTML
import kotlinx.html.unsafe

import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.compiler.renderer.templates.DetachedCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.notNullAttribute
import nebula.core.compiler.renderer.templates.wrapEmojisInSpans
import nebula.core.content.article.tags.Chapter
import nebula.core.content.article.tags.Tldr

class ChapterTemplate : PdfTemplate<Chapter>() {

    override val elementName = "chapter"

    override fun doRender(renderer: nebula.core.compiler.renderer.article.PdfRenderer, element: Chapter): String {
        // createHTML(false) turns pretty printing off, so no extra whitespace is added around the
        // markup.
        return createHTML(false).section(classes(renderer, DetachedCss)) {
            if (element.hasSection()) {
                attributes["data-section"] = element.section
            }

            // All six heading tags share one block, so the id, the table-of-contents anchor
            // (chapter id, then '#', then its PDF id), the availability label and the title are
            // set the same way at every level; a null title gives an empty heading.
            val heading: HTMLTag.() -> Unit = {
                attributes["id"] = element.getGlobalPdfId()
                attributes["data-toc"] = "${element.id}#${ArticleRenderUtils.getPdfId(element)}"
                notNullAttribute("data-label-id", element.availability)
                unsafe {
                    +(ArticleRenderUtils.escapePotentiallyEscapedText(element.title)?.wrapEmojisInSpans() ?: "")
                }
            }

            // Levels outside 1..6 render no heading
            when (element.level) {
                1 -> h1(block = heading)
                2 -> h2(block = heading)
                3 -> h3(block = heading)
                4 -> h4(block = heading)
                5 -> h5(block = heading)
                6 -> h6(block = heading)
            }

            // Only the first Tldr child is rendered here, so it sits straight after the heading
            // and before the other children.
            val tldr = element.getChildren(Tldr::class.java).firstOrNull()
            if (tldr != null) {
                unsafe { +TldrTemplate().doRender(renderer, tldr) }
            }

            includeChildren(renderer, element)
        }
    }
}
