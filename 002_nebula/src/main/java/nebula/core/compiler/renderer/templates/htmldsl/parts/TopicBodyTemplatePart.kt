package nebula.core.compiler.renderer.templates.htmldsl.parts

import com.intellij.openapi.vcs.changes.ChangesUtil
import com.intellij.openapi.vcs.diff.DiffMixin
import java.io.PrintStream
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import kotlinx.html.FlowContent
import kotlinx.html.a
import kotlinx.html.article
import kotlinx.html.body
import kotlinx.html.div
import kotlinx.html.h1
import kotlinx.html.main
import kotlinx.html.script
import kotlinx.html.section
import kotlinx.html.unsafe
import nebula.core.compiler.BuildDataKeys
import nebula.core.compiler.ProblemId
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.htmldsl.TopicTemplate
import nebula.core.compiler.renderer.templates.htmldsl.getOnlyFirstPrimaryLabelId
import nebula.core.compiler.renderer.templates.htmldsl.htmlTemplate
import nebula.core.compiler.renderer.templates.htmldsl.nextNavigationLink
import nebula.core.compiler.renderer.templates.htmldsl.notNullAttribute
import nebula.core.compiler.renderer.templates.htmldsl.prevNavigationLink
import nebula.core.compiler.renderer.templates.htmldsl.NavigationLink
import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.content.article.tags.Topic
import nebula.core.content.article.tags.getContributeUrl

/**
 * Reads the revision date of the topic's file from VCS; reports to [out] why it is unavailable.
 */
internal fun Topic.getLastTimestampFromVcs(out: PrintStream?): Instant? {
  // Each step that yields nothing logs its reason to out when given and returns null, so callers
  // can treat null as "no date".
  val vcs = ChangesUtil.getVcsForFile(containerFile, owner.helpSolution.ideaProject) ?: run {
    out?.println("No VCS for file ${containerFile.name}")
    return null
  }
  val diffProvider = vcs.diffProvider ?: run {
    out?.println("No diff provider for file ${containerFile.name}")
    return null
  }
  // The cast assumes every diff provider reached here also implements DiffMixin; any other
  // provider throws ClassCastException.
  val description = (diffProvider as DiffMixin).getCurrentRevisionDescription(containerFile) ?: run {
    out?.println("No revision description for file ${containerFile.name}")
    return null
  }

  // A description without a revision date also yields null, with no message.
  return description.revisionDate?.toInstant()
}

/**
 * Renders the body of a topic page: the user's before-body includes and analytics markup, the
 * article with its main title and content, links to the previous and next topics of the TOC, the
 * web app script, and the after-body includes. Page-level facts the web app reads (topic id, title,
 * last modification, edit link) are written as data attributes of the body.
 */
internal class TopicBodyTemplatePart(private val renderer: Renderer, internal val element: Topic, private val topicData: TopicTemplate.Data) {

    val data = Data(element, renderer, topicData)

    fun render(): String {
        // Synthetic topics, like in the head, get no analytics and no user includes.
        val synthetic = element.isSynthetic()
        return htmlTemplate().body {
            attributes["data-id"] = data.articleId
            // The title is already escaped, so it is written raw into the heading only; the
            // attribute writer escapes on its own.
            attributes["data-main-title"] = data.plainTitle
            attributes["data-template"] = "article"
            notNullAttribute("data-last-modified", data.lastModified)
            notNullAttribute("data-edit-url", data.editUrl)

            if (!synthetic) {
                unsafe { +data.includesBeforeBody.joinToString("") }
                data.analyticsBodyHtml?.let { html -> unsafe { +html } }
            }

            div("wrapper") {
                main("panel _main") {
                    section("panel__content") {
                        div("container") {
                            article("article") {
                                attributes["data-shortcut-switcher"] = "inactive"
                                h1 {
                                    attributes["id"] = data.articleId
                                    attributes["data-toc"] = data.articleId
                                    // As on a chapter's heading: the topic's first primary label (the others are
                                    // reported as MRK064) and its secondary labels.
                                    notNullAttribute("data-label-id", element.getOnlyFirstPrimaryLabelId(ProblemId.Markup.MRK064).unwrapErrors(renderer.problemHolder))
                                    notNullAttribute("data-annotation-ids", element.secondaryLabelsIdsJoined.ifEmpty { null })
                                    unsafe { +data.escapedTitle }
                                }
                                // Children are rendered to HTML first and inserted unescaped.
                                unsafe { +renderer.process(element.children) }
                            }
                            navigationLinks()
                        }
                    }
                }
            }

            script(src = topicData.frontendAppUrl + "app.js") {}

            if (!synthetic) {
                unsafe { +data.includesAfterBody.joinToString("") }
            }
        }
    }

    private fun FlowContent.navigationLinks() {
        val prev = data.prevLink
        val next = data.nextLink
        if (prev == null && next == null) return
        div("navigation-links _bottom") {
            prev?.let { navigationLink(it, "navigation-links__prev") }
            next?.let { navigationLink(it, "navigation-links__next") }
        }
    }

    private fun FlowContent.navigationLink(link: NavigationLink, cssClass: String) {
        // Link titles come escaped from the navigation helpers.
        a(href = link.href, classes = cssClass) {
            unsafe { +link.title }
        }
    }

    class Data(element: Topic, renderer: Renderer, topicData: TopicTemplate.Data) {
        // The topic's own id, as HelpTOC.json and Map.jhm name the page (not the file name).
        val articleId: String = element.id
        val plainTitle: String
        val escapedTitle: String

        val prevLink: NavigationLink?
        val nextLink: NavigationLink?

        val analyticsBodyHtml: String?
        val includesBeforeBody: List<String>
        val includesAfterBody: List<String>

        /**
         * The date of the file's current VCS revision (ISO date, UTC); null when the build does not
         * use VCS, in preview, or when VCS knows no date for the file.
         */
        val lastModified: String?
        val editUrl: String?

        init {
            val generationInput = renderer.generationInput
            val currentProduct = renderer.getProductProfile()
            val problemHolder = renderer.problemHolder

            plainTitle = generationInput.titleForRendering(element)
            escapedTitle = ArticleRenderUtils.escapeHtml(plainTitle) ?: ""

            val tocElement = generationInput.findAssociatedTocElement(element.article)
            prevLink = tocElement?.let { generationInput.prevNavigationLink(it) }
            nextLink = tocElement?.let { generationInput.nextNavigationLink(it) }

            analyticsBodyHtml = topicData.analyticsSetup?.bodyHtml?.takeIf { it.isNotBlank() }

            val buildVariables = currentProduct.helpModule!!.buildProfiles.getVariables(currentProduct.id)
            includesBeforeBody = buildVariables.includeBeforeBody.readAll(problemHolder)
            includesAfterBody = buildVariables.includeAfterBody.readAll(problemHolder)

            val useVcs = currentProduct.getUserData(BuildDataKeys.ContentSettings.USE_VCS) == true
            val instant = if (useVcs && !generationInput.isForPreview) element.getLastTimestampFromVcs(null) else null
            // The stamp is kept on the article, where the sitemap takes each page's lastmod from.
            instant?.let { element.article.putUserData(BuildDataKeys.Engine.LAST_MODIF_STAMP, Date.from(it)) }
            lastModified = instant?.let { DateTimeFormatter.ISO_LOCAL_DATE.format(it.atOffset(ZoneOffset.UTC)) }

            editUrl = if (element.isSynthetic()) null else element.getContributeUrl(currentProduct)
        }
    }
}
