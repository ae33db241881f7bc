/*
 * Describes a keymap action, meaning its id, description, shortcuts and owning model, with
 * per-layout shortcut lookup and two null-tolerant helpers.
 */
package com.intellij.writerside.nebula.keymaps

import nebula.core.project.caches.ItemInfo

interface IAction : ItemInfo {
    override val id: String
    val description: String
    val shortcuts: List<IShortcut>

    val model: IKeymapModel

    fun hasShortcutsForLayout(layout: String): Boolean
    fun getShortcutsForLayout(layout: String): List<IShortcut>

    companion object {
        // Returns the keys of the first shortcut, or an empty string when the action has none.
        @JvmStatic
        fun IAction.getFirstShortcutKeys(): String = shortcuts
            .firstOrNull()
            ?.keys
            ?: ""

        // Returns false for a null action or a null value; otherwise returns true if any shortcut
        // matches by equalsTo.
        @JvmStatic
        fun IAction?.hasShortcut(shortcutValue: String?): Boolean = this?.let { action ->
            shortcutValue != null && action.shortcuts.any {
                it.equalsTo(shortcutValue)
            }
        } ?: false
    }
}
