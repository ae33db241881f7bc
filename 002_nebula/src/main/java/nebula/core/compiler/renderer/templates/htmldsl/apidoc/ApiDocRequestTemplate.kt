/*
 * Renders a request element as a two-column API block. Child tag elements that are samples become
 * tabs in the secondary column, and all other tag-element children are rendered in order by the
 * renderer into the primary column. The element's chapter level is written on the outer block, and
 * renderSamples writes into the same consumer inside the secondary column.
 */
package nebula.core.compiler.renderer.templates.htmldsl.apidoc

import com.intellij.writerside.nebula.apidoc.tags.ApiDocSampleTag
import kotlinx.html.TagConsumer
import kotlinx.html.div
import kotlinx.html.unsafe
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.compiler.renderer.templates.customTag
import nebula.core.compiler.renderer.templates.htmldsl.htmlTemplate
import nebula.core.content.article.Article
import nebula.core.model.ModelTagElement

/**
 * *request* 标签渲染器（[ModelTagElement]）。
 *
 * 布局思路：`api-block[data-chapter-level]` 内分两列
 * ```html
 * <api-block data-chapter-level="2">
 *   <primary-column>...</primary-column>     <!-- 左：非 sample 子元素 -->
 *   <secondary-column>...</secondary-column> <!-- 右：sample 标签页 -->
 * </api-block>
 * ```
 *
 * - `data-chapter-level` 来自 [Article.chapterLevel]
 * - 右列里 `data-sync-tabs` 由 [ApiDocSampleTag.generateIdForTabByName] 生成
 */
class ApiDocRequestTemplate : Template<ModelTagElement>() {
    override val elementName: String = "request"

    companion object {
        const val HTML_SECONDARY_COLUMN = "secondary-column"
        const val  HTML_PRIMARY_COLUMN = "primary-column"
        const val HTML_API_BLOCK = "api-block"
    }

    override fun render(renderer: Renderer, element: ModelTagElement): String {
        // Children that are not ModelTagElement are dropped here. Partition keeps document order
        // in both lists.
        val (samples, objects) = element.children
            .filterIsInstance<ModelTagElement>()
            .partition { it is ApiDocSampleTag }
        return htmlTemplate().customTag(HTML_API_BLOCK) {
            attributes["data-chapter-level"] = Article.chapterLevel(element).toString()
            customTag(HTML_PRIMARY_COLUMN) {
                // Renderer output is already HTML, so it is inserted without escaping.
                unsafe { +renderer.process(objects) }
            }
            customTag(HTML_SECONDARY_COLUMN) {
                // The cast only narrows the type, since partition already selected ApiDocSampleTag
                // instances.
                consumer.renderSamples(renderer, samples.filterIsInstance<ApiDocSampleTag>())
            }
        }
    }

    private fun TagConsumer<*>.renderSamples(renderer: Renderer, samples: List<ApiDocSampleTag>) {
        // With no samples, the secondary column is emitted empty, without a tabs wrapper.
        if (samples.isEmpty()) return
        div("tabs") {
            attributes["data-tabs-class"] = "api-tabs"
            for (sample in samples) {
                // One tab per sample, in source order. Its body is the renderer's HTML for that
                // sample.
                div("tabs__content") {
                    attributes["data-title"] = sample.title
                    attributes["data-sync-tabs"] = sample.generateIdForTabByName()
                    unsafe { +renderer.process(sample) }
                }
            }
        }
    }
}
