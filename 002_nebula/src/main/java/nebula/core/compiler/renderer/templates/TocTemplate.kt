/*
 * Renders a toc tag as an HTML unordered list of the TOC entries attached to it, descending into
 * nested entries up to a depth limit. render starts the walk at depth 1. walkThroughChildren and
 * renderTocElementWithChildren then call each other recursively. Each entry is built as its own
 * HTML string and inserted raw into the enclosing list.
 */
package nebula.core.compiler.renderer.templates

import kotlinx.html.UL
import kotlinx.html.a
import kotlinx.html.li
import kotlinx.html.p
import kotlinx.html.id
import kotlinx.html.ul
import kotlinx.html.unsafe

import nebula.core.compiler.GenerationInput
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.htmldsl.htmlTemplate
import nebula.core.config.product.TocElement
import nebula.core.content.article.tags.Toc

class TocTemplate : Template<Toc>() {
    override val elementName = "toc"

    override fun render(renderer: Renderer, element: Toc): String {
        return htmlTemplate().ul("list _ul") {
            id = element.id

            // A missing depth means one level. With depth 1, top entries render at level 2, and
            // since 2 <= 1 fails, no nested list appears. With depth 2, two levels are shown.
            val maxTocDepth = element.depth ?: 1
            element.associatedTocElement?.childElementsAsList
                ?.filterIsInstance<TocElement>()?.let { children ->
                    walkThroughChildren(
                        children,
                        1,
                        maxTocDepth,
                        renderer.generationInput
                    )
                }
        }
    }

    private fun UL.walkThroughChildren(
        children: List<TocElement>,
        depth: Int,
        maxTocDepth: Int,
        generationInput: GenerationInput
    ) {
        children.forEach { element ->
            val item = renderTocElementWithChildren(element, depth + 1, maxTocDepth, generationInput)
            // The item is already finished HTML, so it is inserted unescaped rather than as text.
            unsafe { +item }
        }
    }

    private fun renderTocElementWithChildren(
        tocElement: TocElement,
        depth: Int,
        maxTocDepth: Int,
        generationInput: GenerationInput
    ): String {
        val topicLink: String = tocElement.topic?.let {
            generationInput.findWebName(it) ?: ""
        } ?: ""
        val topicTitle: String? =
            with(GenerationInput) { generationInput.getTitleForTOC(tocElement) }
        // With no title available, the link target itself becomes the visible text.
        val tocText = topicTitle ?: topicLink
        return htmlTemplate().li("list__item") {
            if (topicLink.isNotBlank()) {
                a {
                    href = topicLink
                    unsafe { +tocText }
                }
            } else {
                // Building a link is not possible.
                p {
                    unsafe { +(tocElement.getProperty("toc-title") ?: "") }
                }
            }
            // depth is this entry's level, and walkThroughChildren renders the children one level
            // deeper.
            if (depth <= maxTocDepth) {
                val subTocElements = tocElement.childElementsAsList.filterIsInstance<TocElement>()
                ul("list _ul") {
                    walkThroughChildren(subTocElements, depth, maxTocDepth, generationInput)
                }
            }
        }
    }
}
