/*
 * Renders all sibling response tags under one parent as a single two-column API block. Only the
 * first response among its parent's children emits markup; later siblings return an empty string,
 * so the block appears once. The primary column merges every response's parameter-group JSON into
 * one schema view. The secondary column shows each sample of each response as a tab, carrying the
 * owning response's type and a status class.
 */
package nebula.core.compiler.renderer.templates.htmldsl.apidoc

import com.intellij.writerside.nebula.apidoc.StatusKind
import com.intellij.writerside.nebula.apidoc.gen.markup.combineSingleResponseJson
import com.intellij.writerside.nebula.apidoc.tags.ApiDocResponseTag
import com.intellij.writerside.nebula.apidoc.tags.ApiDocSampleTag
import com.intellij.writerside.nebula.apidoc.tags.ApiParamGroupTag
import kotlinx.html.TagConsumer
import kotlinx.html.div
import kotlinx.html.unsafe
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.compiler.renderer.templates.customTag
import nebula.core.compiler.renderer.templates.htmldsl.htmlTemplate
import nebula.core.content.article.Article

class ApiDocResponseTemplate : Template<ApiDocResponseTag>() {
    override fun render(renderer: Renderer, element: ApiDocResponseTag): String {
        val allResponses = element.parent
            ?.childElementsAsList
            ?.filterIsInstance<ApiDocResponseTag>()
            .orEmpty()

        // All sibling responses are rendered together by the first one
        if (element != allResponses.firstOrNull()) return ""

        // Each group's addError is handed to unwrapErrors, and mapNotNull drops null results, so a
        // group whose JSON cannot be produced is skipped instead of stopping the render.
        val schemaObjects: List<String> = allResponses.flatMap { it.children.filterIsInstance<ApiParamGroupTag>() }
            .mapNotNull { it.frontendJsonText.unwrapErrors(it::addError) }

        return htmlTemplate().customTag("api-block") {
            attributes["data-chapter-level"] = Article.chapterLevel(element).toString()
            customTag("primary-column") {
                unsafe { +ApiParamGroupTemplate.renderApiParamGroupJson(
                    id = element.id,
                    json = combineSingleResponseJson(*schemaObjects.toTypedArray()),
                    shouldBeCollapsed = false,
                ) }
            }

            customTag("secondary-column") {
                // Each sample is paired with its owning response so its tab can use that
                // response's type and status. Order follows sibling order, then sample order
                // within each response. Responses without samples add nothing.
                val allSamples = allResponses.asSequence()
                    .map { it to it.childElementsAsList.filterIsInstance<ApiDocSampleTag>() }
                    .filter { (_, samples) -> samples.isNotEmpty() }
                    .flatMap { (sameResponse, samples) -> samples.map { sameResponse to it } }
                    .toList()
                consumer.renderSamples(renderer, allSamples)
            }
        }
    }

    private fun TagConsumer<*>.renderSamples(
        renderer: Renderer,
        samples: List<Pair<ApiDocResponseTag, ApiDocSampleTag>>,
    ) {
        // With no samples, no tabs container is written, leaving the secondary column empty.
        if (samples.isEmpty()) return
        div(classes = "tabs") {
            attributes["data-tabs-class"] = "api-tabs"
            samples.forEach { (responseTag, sample) ->
                div(classes = "tabs__content") {
                    // A response without a type gets an empty sync attribute.
                    attributes["data-sync-tabs"] = responseTag.responseType ?: ""
                    attributes["data-title"] = sample.title
                    attributes["data-title-class"] = responseTag.apiStatusKind()
                    unsafe { +renderer.process(sample) }
                }
            }
        }
    }

    /**
     * Any kind other than the three listed falls back to the default class.
     */
    private fun ApiDocResponseTag.apiStatusKind(): String = when (responseTypeKind) {
        StatusKind.OK -> "api-status-success"
        StatusKind.REDIRECT -> "api-status-warning"
        StatusKind.ERROR -> "api-status-error"
        else -> "api-status-default"
    }

    override val elementName: String = "response"
}
