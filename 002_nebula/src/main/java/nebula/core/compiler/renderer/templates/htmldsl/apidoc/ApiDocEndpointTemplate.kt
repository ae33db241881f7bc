package nebula.core.compiler.renderer.templates.htmldsl.apidoc

import com.intellij.writerside.nebula.apidoc.tags.ApiDocInternalEndpointTag
import kotlinx.html.div
import kotlinx.html.span
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.compiler.renderer.templates.getMethod
import nebula.core.compiler.renderer.templates.customTag
import nebula.core.compiler.renderer.templates.htmldsl.htmlTemplate
import nebula.util.i18n.NebulaBundle

/**
 * *endpoint* 标签渲染器（[ApiDocInternalEndpointTag]）。
 *
 * 目标 HTML 结构示例：
 * ```html
 * <div class="api-endpoint" data-http-method="post">
 *   <copier tooltip-text="...">
 *     <span>/api/v1/items</span>
 *   </copier>
 * </div>
 * ```
 *
 * - `div.data-http-method`：通过 [getMethod] 取得 HTTP 方法
 * - `copier` 是自定义标签；`tooltip-text` 走 [NebulaBundle] 国际化
 * - `span` 中直接放入 `path` 文本，缺失时为 `?`
 */
class ApiDocEndpointTemplate : Template<ApiDocInternalEndpointTag>() {
    override val elementName: String = "endpoint"

    override fun render(renderer: Renderer, element: ApiDocInternalEndpointTag): String {
        // A missing path property falls back to "?", so the endpoint still renders with a visible
        // placeholder in both the tooltip and the span.
        val path = element.getProperty("path") ?: "?"
        return htmlTemplate().div("api-endpoint") {
            attributes["data-http-method"] = element.getMethod()
            customTag("copier") {
                // The same path value feeds the localized copy tooltip, so the tooltip always
                // names the exact text shown.
                attributes["tooltip-text"] = NebulaBundle.message("copy.text.tooltip", path)
                // The path goes through text(), so it is escaped rather than inserted as raw
                // markup.
                consumer.span { text(path) }
            }
        }
    }
}
