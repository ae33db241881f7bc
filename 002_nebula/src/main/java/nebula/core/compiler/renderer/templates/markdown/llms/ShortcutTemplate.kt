/*
 * Renders a shortcut element as inline code for llms text output. Without an action key it shows
 * the element's own text; without renderer layouts it shows the default shortcut; with a forced
 * layout present in the layouts it shows that layout's keys. Otherwise it lists one variant per
 * layout, comma-separated, such as "`X` (A), `Y` (B)". getShortcut resolves the keys for one
 * layout.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import com.intellij.writerside.nebula.text.removeExtraSpaces
import com.intellij.writerside.nebula.keymaps.ILayout
import com.intellij.writerside.nebula.keymaps.output.ActionKey
import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Shortcut
import nebula.core.model.ModelBaseXmlElement

class ShortcutTemplate : LlmsTxtTemplate<Shortcut>() {
    override val elementName: String = "shortcut"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        val shortcut = element.assert<Shortcut> { return "" }

        val actionKey = shortcut.actionKey
        if (actionKey == null) {
            // Rendered child text is trimmed and its whitespace collapsed, so multi-line markup
            // stays on one inline-code line.
            val content = renderChildren(renderer, shortcut)
                .trim()
                .removeExtraSpaces()
            return "`$content`"
        }

        val layouts = renderer.layouts
        if (layouts == null) {
            return "`${shortcut.defaultShortcut}`"
        }

        // This falls through to listing all layouts only when forcedLayout is null or missing from
        // layouts, because getShortcut always returns a string.
        shortcut.forcedLayout
            ?.let { layouts[it] }
            ?.let { getShortcut(it, shortcut) }
            ?.let { return "`$it`" }

        val allVariants = layouts.map { (layoutName, layout) ->
            val shortcutValue = getShortcut(layout, shortcut)
            "`$shortcutValue` ($layoutName)"
        }

        return allVariants.joinToString(", ")
    }

    private fun getShortcut(layout: ILayout, shortcut: Shortcut): String {
        // A Simple key takes the first shortcut that the matching action defines for this layout's
        // name; a missing action or shortcut, and any ForFixedLayout key, fall back to
        // defaultShortcut.
        val actionKey = shortcut.actionKey ?: return shortcut.defaultShortcut
        return when (actionKey) {
            is ActionKey.ForFixedLayout -> shortcut.defaultShortcut
            is ActionKey.Simple -> {
                layout.actions.find { it.id == actionKey.actionKey }
                    ?.getShortcutsForLayout(layout.name)
                    ?.firstOrNull()
                    ?.keys
                    ?: shortcut.defaultShortcut
            }
        }
    }
}
