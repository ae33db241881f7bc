/*
 * Renders an underline element as an HTML u tag. An empty attribute map gives a bare U tag, and
 * visitAndFinalize adds the element id, the optional section attribute and the rendered children
 * before the markup is appended.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.id
import kotlinx.html.visitAndFinalize

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.U

/**
 * <u jetbrains-ui-krall="getContent(renderer, true)"
 * jetbrains-ui-krall="attribute('id', element.id)"
 * jetbrains-ui-krall="optionalSectionAttribute(element)">
 * </u>
 */
class UTemplate : Template<U>() {

    override val elementName: String = "u"

    override fun render(renderer: Renderer, element: U) = buildString {

        val template = htmlTemplate()

        // This is fully qualified because the imported name U already refers to the article tag
        // class that this template renders.
        val u = nebula.core.compiler.renderer.templates.htmldsl.tags.U(
            mapOf(),
            template
        )
        append(u.visitAndFinalize(template) {
            id = element.id
            optionalSectionAttribute(element)
            includeChildren(renderer, element)
        })
    }

}
