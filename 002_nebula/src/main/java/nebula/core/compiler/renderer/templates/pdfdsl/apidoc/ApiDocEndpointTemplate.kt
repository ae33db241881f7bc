/*
 * Renders an API endpoint element as an HTML fragment for PDF output: a div holding a colored
 * badge image followed by the endpoint path as text. Every CSS class comes from classes(renderer,
 * ...), so the renderer decides the class names used.
 */
package nebula.core.compiler.renderer.templates.pdfdsl.apidoc

import com.intellij.writerside.nebula.apidoc.tags.ApiDocInternalEndpointTag
import kotlinx.html.div
import kotlinx.html.img
import kotlinx.html.span
import kotlinx.html.title
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.ApiEndpointCss
import nebula.core.compiler.renderer.templates.ApiPathCss
import nebula.core.compiler.renderer.templates.ImageContainerCss
import nebula.core.compiler.renderer.templates.ImageCss
import nebula.core.compiler.renderer.templates.InlineIconCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.coloredBadgeAlt
import nebula.core.compiler.renderer.templates.coloredBadgeUrl
import nebula.core.compiler.renderer.templates.htmldsl.htmlTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.classes

class ApiDocEndpointTemplate: PdfTemplate<ApiDocInternalEndpointTag>() {
    override val elementName: String = "endpoint"

    override fun doRender(renderer: PdfRenderer, element: ApiDocInternalEndpointTag): String {
        // A missing path property falls back to "?", so the path span always has some text.
        val path = element.getProperty("path") ?: "?"

        return htmlTemplate().div(classes = classes(renderer, ApiEndpointCss)) {
            img(classes = classes(renderer, InlineIconCss, ImageCss, ImageContainerCss)) {
                // The badge image and its title both come from the element's extension helpers, so
                // the badge's picture and its hover text stay paired.
                src = element.coloredBadgeUrl()
                title = element.coloredBadgeAlt()
            }
            span(classes = classes(renderer, ApiPathCss)) {
                +path
            }
        }
    }
}
