/*
 * Renders the sub tag as a sub element with the subscript class, setting its id and optional
 * section attribute around the element's rendered children.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.id
import kotlinx.html.sub

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Sub

class SubTemplate : Template<Sub>() {

  override val elementName: String = "sub"

  override fun render(
    renderer: Renderer,
    element: Sub
  ): String {
    return htmlTemplate().sub("subscript") {
      id = element.id
      optionalSectionAttribute(element)

      includeChildren(renderer, element)
    }
  }

}
