/*
 * Renders a shortcut element for PDF output as a span of keystrokes, with each key in a kbd
 * wrapped by its own span. getShortcut picks the key string, preferring the renderer's layout and
 * otherwise using the element's default shortcut. doRender then splits that string into separate
 * keys.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.id
import kotlinx.html.kbd
import kotlinx.html.span
import kotlinx.html.stream.createHTML

import com.intellij.writerside.nebula.keymaps.ILayout
import com.intellij.writerside.nebula.keymaps.output.ActionKey

import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.KeystrokeAfterCss
import nebula.core.compiler.renderer.templates.KeystrokeCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.Shortcut

class ShortcutTemplate : PdfTemplate<Shortcut>() {
    override val elementName: String = "shortcut"

    override fun doRender(renderer: PdfRenderer, element: Shortcut): String = createHTML().span(
        classes = classes(renderer)) {
        id = element.getGlobalPdfId()
        optionalSectionAttribute(element = element)
        // A string that contains a space is split on spaces only, otherwise on plus signs. For
        // example, "Ctrl+Shift+A" gives three keys, while "Ctrl+K Ctrl+C" gives two keys, "Ctrl+K"
        // and "Ctrl+C".
        getShortcut(renderer.layout, element)
                .let { if (it.contains(" ")) it.split(" ") else it.split("+") }
                .forEach {
                    span(classes = classes(renderer, KeystrokeAfterCss)) {
                        kbd(classes = classes(renderer, KeystrokeCss)) {
                            +it
                        }
                    }
                }
    }

    private fun getShortcut(layout: ILayout?, element: Shortcut): String {
        // Without a layout, and for fixed-layout or absent action keys, the element's default
        // shortcut is used unchanged.
        if (layout == null) return element.getDefaultShortcut()
        return when (val actionKey = element.getActionKey()) {
            is ActionKey.ForFixedLayout -> element.getDefaultShortcut()
            is ActionKey.Simple             -> {
                // Finds the action by id and takes the keys of its first shortcut for the layout's
                // name. If the action is missing or has no such shortcut, the default is used.
                layout.actions.firstOrNull { it.id == actionKey.actionKey }
                        ?.getShortcutsForLayout(layout.name)
                        ?.firstOrNull()
                        ?.keys
                        ?: element.getDefaultShortcut()

            }

            null                            -> element.getDefaultShortcut()
        }
    }
}
