/*
 * Builds the PDF HTML for a topic as one unformatted string: a section wrapping a div and an
 * article, whose heading carries the topic's PDF id, an optional label attribute and the prepared
 * title. After the heading come the topic's first Tldr, then its children through includeChildren,
 * then its first SeeAlso. Each of those is rendered by its own template and pasted in as raw HTML.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.article
import kotlinx.html.div
import kotlinx.html.h1
import kotlinx.html.section
import kotlinx.html.stream.createHTML
import kotlinx.html.unsafe
import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.ArticleCss
import nebula.core.compiler.renderer.templates.MainTitleCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.TopicCss
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.notNullAttribute
import nebula.core.compiler.renderer.templates.htmldsl.parts.titleForRendering
import nebula.core.compiler.renderer.templates.wrapEmojisInSpans
import nebula.core.content.article.tags.SeeAlso
import nebula.core.content.article.tags.Tldr
import nebula.core.content.article.tags.Topic

class TopicTemplate : PdfTemplate<Topic>() {
    override val elementName: String = "topic"

    override fun doRender(renderer: PdfRenderer, element: Topic): String {
        // With prettyPrint off, the result has no added whitespace or line breaks between tags.
        return createHTML(prettyPrint = false).section(classes(renderer, TopicCss)) {
            div {
                article(classes(renderer, ArticleCss)) {
                    h1(classes(renderer, MainTitleCss)) {
                        attributes["id"] = element.id.getPdfId()
                        notNullAttribute("data-label-id", element.availability)
                        // Title text is inserted as raw HTML, so it is escaped and emojis are wrapped first
                        val title = renderer.generationInput.titleForRendering(element)
                            .let { ArticleRenderUtils.escapePotentiallyEscapedText(it) }
                            ?.wrapEmojisInSpans() ?: ""
                        unsafe { +title }
                    }
                    // Only the first Tldr child is rendered here, ahead of the other children, and
                    // a new TldrTemplate is made for each topic.
                    element.getChildren(Tldr::class.java).firstOrNull()?.let { tldr ->
                        unsafe { +TldrTemplate().doRender(renderer, tldr) }
                    }
                    includeChildren(renderer, element)
                    // Only the first SeeAlso child is used, and it is placed after everything
                    // includeChildren produced.
                    element.getChildren(SeeAlso::class.java).firstOrNull()?.let { seeAlso ->
                        unsafe { +SeeAlsoTemplate().doRender(renderer, seeAlso) }
                    }
                }
            }
        }
    }
}
