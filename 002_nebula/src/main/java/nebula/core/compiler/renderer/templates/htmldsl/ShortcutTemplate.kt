/*
 * Renders shortcut tags as kbd elements in one of two forms, chosen by isHardcoded. Hardcoded
 * shortcuts get the keystroke class, a data-bypass flag and a value span around the default text.
 * Others carry the action key's data key and bare default text.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.id
import kotlinx.html.kbd
import kotlinx.html.span

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Shortcut

class ShortcutTemplate : Template<Shortcut>() {

  override val elementName = "shortcut"

  override fun render(
    renderer: Renderer,
    element: Shortcut
  ): String {
    val data = Data(element)
    return htmlTemplate().kbd(data.classes) {
      id = element.id
      if (data.isSingleShortcut) {
        attributes["data-bypass"] = "true"
      } else {
        // A non-hardcoded shortcut must have an actionKey, since a null one throws here.
        attributes["data-key"] = element.actionKey!!.dataKey
      }

      optionalSectionAttribute(element)

      if (data.isSingleShortcut) {
        span(classes = "keystroke__value") {
          +element.defaultShortcut
        }
      } else {
        +element.defaultShortcut
      }
    }
  }

  private class Data(element: Shortcut) {
    val isSingleShortcut = element.isHardcoded
    val classes: String? = if (isSingleShortcut) "keystroke" else null
  }
}
