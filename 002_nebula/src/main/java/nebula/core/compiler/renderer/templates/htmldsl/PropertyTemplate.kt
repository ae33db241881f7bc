/*
 * Renders a Property as its HTML-escaped value, falling back to an empty string when the escaped
 * result is null.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Property

class PropertyTemplate : Template<Property>() {
    override val elementName = "property"

    override fun render(renderer: Renderer, element: Property): String =
            element.value
                    .let { ArticleRenderUtils.escapeHtml(it) }
                    .orEmpty()
}
