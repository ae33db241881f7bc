package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.em
import kotlinx.html.id

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.I

internal class ITemplate : Template<I>() {
    override val elementName = "i"

    override fun render(renderer: Renderer, element: I): String {
        val formattedElement = htmlTemplate().em {
            id = element.id
            optionalSectionAttribute(element)
            // The children are rendered inside the em tag, so nested markup stays within it.
            includeChildren(renderer, element)
        }
        return formattedElement
    }
}
