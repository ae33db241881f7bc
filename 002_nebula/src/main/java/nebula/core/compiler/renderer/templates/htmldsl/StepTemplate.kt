/*
 * Renders a step tag as an li with the list__item class, setting its id and optional section
 * attribute before including its rendered children.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.id
import kotlinx.html.li

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Step

class StepTemplate : Template<Step>() {

  override val elementName: String = "step"

  override fun render(
    renderer: Renderer,
    element: Step
  ): String {
    return htmlTemplate().li(classes = "list__item") {
      id = element.id
      optionalSectionAttribute(element)

      includeChildren(renderer, element)
    }
  }
}
