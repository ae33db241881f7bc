/*
 * Renders a whole Topic as an HTML document: a doctype line followed by an html element whose
 * attributes come from product settings and whose head and body come from separate template parts.
 * A Data object is built first, gathering the target language, per-product content settings, the
 * frontend URL and the analytics setup, and it is passed to both parts. Topics marked as libraries
 * are not rendered; they yield an empty string and a reported problem.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.HTML
import kotlinx.html.html
import kotlinx.html.unsafe
import nebula.core.compiler.BuildDataKeys
import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.compiler.renderer.templates.htmldsl.parts.TopicBodyTemplatePart
import nebula.core.compiler.renderer.templates.htmldsl.parts.TopicHeadTemplatePart
import nebula.core.content.article.tags.Topic
import nebula.util.ensureEndsWith
import nebula.util.startup.FrontendApp

class TopicTemplate : Template<Topic>() {

    override val elementName: String = "topic"

    override fun render(renderer: Renderer, element: Topic): String {
        // Data.create returns null for library topics, so nothing is emitted for them, not even
        // the doctype.
        val topicData = Data.create(element, renderer) ?: return ""

        return buildString {
            appendLine("<!DOCTYPE html SYSTEM \"about:legacy-compat\">")
            append(htmlTemplate().html {
                // targetLang is never null because Data defaults it to en-US; the other values are
                // null when the product has no such setting.
                notNullAttribute("lang", topicData.targetLang)
                notNullAttribute("data-preset", topicData.colorPreset)
                notNullAttribute("data-primary-color", topicData.primaryColor)
                notNullAttribute("data-link-color", topicData.linkColor)
                notNullAttribute("data-content-max-width", topicData.contentMaxWidth)
                notNullAttribute("data-resizable-sidebar", topicData.resizableSidebar)
                notNullAttribute("data-sidebar-width", topicData.sidebarWidth)
                head(renderer, element, topicData)
                body(renderer, element, topicData)

            })
        }
    }

    private fun HTML.head(renderer: Renderer, element: Topic, topicData: Data) {
        // The head part returns finished markup as a string, which is inserted unescaped through
        // unsafe instead of being built with the DSL.
        unsafe {
            +TopicHeadTemplatePart(renderer, element, topicData).render()
        }
    }

    private fun HTML.body(renderer: Renderer, element: Topic, topicData: Data) {
        unsafe {
            +TopicBodyTemplatePart(renderer, element, topicData).render()
        }
    }

    /**
     * The private constructor forces creation through create, so library topics are rejected
     * before any settings are read or analytics errors are reported.
     */
    class Data private constructor(renderer: Renderer) {
        private val currentProduct = renderer.getProductProfile()
        private val startStopOptions = renderer.startStopOptions

        /**
         * Example: with no target language code in the start options, the document gets lang
         * en-US.
         */
        val targetLang = startStopOptions.targetLangCode ?: "en-US"

        val colorPreset: String? = currentProduct.getUserData(BuildDataKeys.ContentSettings.COLOR_PRESET)
        val primaryColor: String? = currentProduct.getUserData(BuildDataKeys.ContentSettings.PRIMARY_COLOR)
        val linkColor: String? = currentProduct.getUserData(BuildDataKeys.ContentSettings.LINK_COLOR)
        /**
         * These settings are turned into text with toString; a missing value stays null.
         */
        val contentMaxWidth: String? = currentProduct.getUserData(BuildDataKeys.ContentSettings.CONTENT_MAX_WIDTH)?.toString()
        val resizableSidebar: String? = currentProduct.getUserData(BuildDataKeys.ContentSettings.RESIZABLE_SIDEBAR)?.toString()
        val sidebarWidth: String? = currentProduct.getUserData(BuildDataKeys.ContentSettings.SIDEBAR_WIDTH)?.toString()

        /**
         * ensureEndsWith makes the resulting URL end in a slash.
         */
        val frontendAppUrl = FrontendApp.computeFrontendUrl(
            startStopOptions,
            renderer.generationInput,
            renderer.problemHolder,
        ).url.ensureEndsWith("/")

        /**
         * Errors carried by the analytics setup are added to the problem holder each time a Data
         * is built, while the setup itself is kept.
         */
        val analyticsSetup = currentProduct.getUserData(BuildDataKeys.ContentSettings.ANALYTICS_SETUP)?.also { analyticsSetup ->
            analyticsSetup.errors?.forEach {
                renderer.problemHolder.addProblem(it)
            }
        }

        companion object {
            fun create(element: Topic, renderer: Renderer): Data? {
                // The property is compared as text, so only the exact value true marks a library
                // topic.
                if (element.getProperty("is-library") == "true") {
                    renderer.problemHolder.addProblem(
                        RuntimeProblem.fromTemplate(
                            ProblemId.TableOfContents.TOC002,
                            renderer.generationInput.findAssociatedTocElement(element.article)
                        )
                    )
                    // The TOC002 problem is attached to the table-of-contents element that
                    // generationInput finds for the topic's article.
                    return null
                }

                return Data(renderer)
            }
        }
    }
}
