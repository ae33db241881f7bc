package nebula.core.compiler.renderer.templates.markdown.llms.apidoc

import com.intellij.writerside.nebula.apidoc.tags.ApiDocInternalEndpointTag
import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.compiler.renderer.templates.markdown.llms.LlmsTxtTemplate
import nebula.core.model.ModelBaseXmlElement

/**
 * The template class represents a template for rendering an API documentation
 * internal endpoint tag.
 *
 * Converts an `<endpoint>` element into a plain text line:
 * `OpenAPI endpoint: GET /api/v1/pets`
 *
 * A missing path or method is rendered as `?`.
 *
 * @property elementName The name of the element that this template applies to.
 */
internal class ApiDocInternalEndpointTemplate : LlmsTxtTemplate<ApiDocInternalEndpointTag>() {
    override val elementName: String = "endpoint"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        // Any element that is not an endpoint tag renders to nothing rather than failing.
        if (element !is ApiDocInternalEndpointTag)
            return ""
        val path = element.getProperty("path") ?: "?"
        val method = element.getProperty("method") ?: "?"
        // The trailing blank line separates this line from the next block, e.g. "OpenAPI endpoint:
        // GET /api/v1/pets" then an empty line.
        return "OpenAPI endpoint: $method $path\n\n"
    }
}
