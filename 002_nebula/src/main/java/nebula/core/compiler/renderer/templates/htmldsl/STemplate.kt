/*
 * Renders the "s" tag as a span with the text-line-through class, carrying the element's id and
 * optional section attribute around its rendered children.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.id
import kotlinx.html.span

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.S

class STemplate : Template<S>() {

  override val elementName: String = "s"

  override fun render(
    renderer: Renderer,
    element: S
  ): String {
    return htmlTemplate().span(classes = "text-line-through") {
      id = element.id
      optionalSectionAttribute(element)

      includeChildren(renderer, element)
    }
  }

}
