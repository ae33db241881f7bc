/*
 * Renders a Chapter element to an HTML section string in either a collapsible layout or a plain
 * one. render builds one Data object, then passes it to collapsibleChapter or regularChapter, and
 * both call title for the heading and notNullMicroformat for the metadata block before the
 * chapter's children. Data works out the attribute values up front, so every branch reads the same
 * label ids, expanded flag and microformat.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.FlowContent
import kotlinx.html.FlowOrHeadingContent
import kotlinx.html.SECTION
import kotlinx.html.div
import kotlinx.html.h1
import kotlinx.html.h2
import kotlinx.html.h3
import kotlinx.html.h4
import kotlinx.html.h5
import kotlinx.html.h6
import kotlinx.html.section
import kotlinx.html.unsafe

import nebula.core.compiler.ProblemId
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Chapter

class ChapterTemplate : Template<Chapter>() {
    override val elementName: String = "chapter"

    /**
     * Built once per render call, and each property is either a ready attribute value or null.
     */
    class Data(element: Chapter, renderer: Renderer) {
        /**
         * A chapter that is not collapsed by default gets "true", and one that is collapsed gets
         * null. The title div of collapsibleChapter is the only place that reads this value.
         */
        val expanded = if (!element.isCollapsedByDefault) "true" else null
        /**
         * Only the first primary label id is kept, and problems from that lookup go through
         * unwrapErrors into the renderer's problem holder under MRK065.
         */
        val primaryLabelId = element.getOnlyFirstPrimaryLabelId(ProblemId.Markup.MRK065).unwrapErrors(renderer.problemHolder)
        /**
         * An empty joined string becomes null, so a chapter with no secondary labels is handled
         * the same as a missing value.
         */
        val secondaryLabelsIds = element.secondaryLabelsIdsJoined.ifEmpty { null }
        /**
         * MRK060 is the problem id passed along with the microformat lookup.
         */
        val microformat = getMicroformatJson(element, renderer, ProblemId.Markup.MRK060)
    }

    /**
     * The section's class is always "chapter". optionalSectionAttribute runs before the branch so
     * that its attributes apply to the section itself.
     */
    override fun render(renderer: Renderer, element: Chapter): String {
        val data = Data(element, renderer)
        return htmlTemplate().section(classes = "chapter") {
            optionalSectionAttribute(element)
            if (element.isCollapsible) {
                collapsibleChapter(element, renderer, data)
            } else {
                regularChapter(element, renderer, data)
            }
        }
    }

    /**
     * The heading and microformat sit in collapse__title and the children in collapse__content,
     * both inside one collapse div.
     */
    private fun SECTION.collapsibleChapter(
        element: Chapter,
        renderer: Renderer,
        data: Data,
    ) {
        div("collapse") {
            div("collapse__title") {
                notNullAttribute("data-expanded", data.expanded)
                title(element, renderer, data)
                notNullMicroformat(data)
            }
            div("collapse__content") {
                includeChildren(renderer, element)
            }
        }
    }

    /**
     * The order is the same as in the collapsible layout (heading, microformat, children), but the
     * parts sit directly in the section with no wrapper divs.
     */
    private fun SECTION.regularChapter(
        element: Chapter,
        renderer: Renderer,
        data: Data,
    ) {
        title(element, renderer, data)
        notNullMicroformat(data)
        includeChildren(renderer, element)
    }

    /**
     * Maps element.level to h1 through h6, and all six branches set the same attributes and body,
     * so any change must be repeated in each one. A level outside 1..6 matches no branch and emits
     * no heading, though the microformat and children still render.
     */
    private fun FlowOrHeadingContent.title(
        element: Chapter,
        renderer: Renderer,
        data: Data,
    ) {
        when (element.level) {
            1 -> h1 {
                attributes["id"] = element.id
                attributes["data-toc"] = element.dataToc

                notNullAttribute("data-label-id", data.primaryLabelId)
                notNullAttribute("data-annotation-ids", data.secondaryLabelsIds)

                // A parsed title element is rendered through its children. Otherwise the plain
                // title string is used.
                val titleElement = element.titleElement
                if (titleElement != null) {
                    includeChildren(renderer, titleElement)
                } else {
                    // The text is escaped by escapeHtml and then emitted with unsafe, so it is not
                    // escaped a second time. A null result gives empty text.
                    unsafe { +(ArticleRenderUtils.escapeHtml(element.title) ?: "") }
                }
            }
            2 -> h2 {
                attributes["id"] = element.id
                attributes["data-toc"] = element.dataToc

                notNullAttribute("data-label-id", data.primaryLabelId)
                notNullAttribute("data-annotation-ids", data.secondaryLabelsIds)

                val titleElement = element.titleElement
                if (titleElement != null) {
                    includeChildren(renderer, titleElement)
                } else {
                    unsafe { +(ArticleRenderUtils.escapeHtml(element.title) ?: "") }
                }
            }
            3 -> h3 {
                attributes["id"] = element.id
                attributes["data-toc"] = element.dataToc

                notNullAttribute("data-label-id", data.primaryLabelId)
                notNullAttribute("data-annotation-ids", data.secondaryLabelsIds)

                val titleElement = element.titleElement
                if (titleElement != null) {
                    includeChildren(renderer, titleElement)
                } else {
                    unsafe { +(ArticleRenderUtils.escapeHtml(element.title) ?: "") }
                }
            }
            4 -> h4 {
                attributes["id"] = element.id
                attributes["data-toc"] = element.dataToc

                notNullAttribute("data-label-id", data.primaryLabelId)
                notNullAttribute("data-annotation-ids", data.secondaryLabelsIds)

                val titleElement = element.titleElement
                if (titleElement != null) {
                    includeChildren(renderer, titleElement)
                } else {
                    unsafe { +(ArticleRenderUtils.escapeHtml(element.title) ?: "") }
                }
            }
            5 -> h5 {
                attributes["id"] = element.id
                attributes["data-toc"] = element.dataToc

                notNullAttribute("data-label-id", data.primaryLabelId)
                notNullAttribute("data-annotation-ids", data.secondaryLabelsIds)

                val titleElement = element.titleElement
                if (titleElement != null) {
                    includeChildren(renderer, titleElement)
                } else {
                    unsafe { +(ArticleRenderUtils.escapeHtml(element.title) ?: "") }
                }
            }
            6 -> h6 {
                attributes["id"] = element.id
                attributes["data-toc"] = element.dataToc

                notNullAttribute("data-label-id", data.primaryLabelId)
                notNullAttribute("data-annotation-ids", data.secondaryLabelsIds)

                val titleElement = element.titleElement
                if (titleElement != null) {
                    includeChildren(renderer, titleElement)
                } else {
                    unsafe { +(ArticleRenderUtils.escapeHtml(element.title) ?: "") }
                }
            }
        }
    }

    /**
     * Adds a div with class micro-format only when microformat is non-null.
     */
    private fun FlowContent.notNullMicroformat(
        data: Data,
    ) {
        if (data.microformat != null) {
            div("micro-format") {
                // A backslash is put before each ampersand, so "a&b" becomes "a\&b".
                attributes["data-content"] = data.microformat.replace("&", "\\&")
            }
        }
    }
}
