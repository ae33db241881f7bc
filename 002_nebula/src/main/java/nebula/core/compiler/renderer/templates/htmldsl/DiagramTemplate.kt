/*
 * Outputs a diagram's pre-rendered markup. Inline diagrams return it bare, and all others have it
 * wrapped raw inside a div.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.div
import kotlinx.html.unsafe
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.AbstractDiagramTag

/**
 * The element name is passed in through the constructor, so one class can serve several diagram
 * tags.
 */
class DiagramTemplate(override val elementName: String) : Template<AbstractDiagramTag>() {

    override fun render(renderer: Renderer, element: AbstractDiagramTag): String {
        val renderedDiagram = element.renderedDiagram
        return if (element.isInlineElement) renderedDiagram
        else htmlTemplate().div {
            unsafe { raw(renderedDiagram) }
        }
    }
}
