/*
 * Describes a keymap layout by name, platform, actions and product filter; LayoutInfo derives a
 * URL-style publication id from its raw id.
 */
package com.intellij.writerside.nebula.keymaps

import com.jetbrains.webhelp.shortcuttery.shortcuts.Key
import nebula.util.TextUtils
import nebula.util.TokenFilter
import java.util.Locale

interface ILayout {
    val name: String
    val platform: Key.Platform
    val actions: List<IAction>
    val availableInProducts: TokenFilter

    data class LayoutInfo(val id: String, val name: String, val platform: Key.Platform) {
        val publicationId: String by lazy {
            // Drops parentheses and hashes, turns plus, space and dollar into underscores,
            // collapses underscore runs and lowercases, so "Mac OS X 10.5+" becomes
            // "mac_os_x_10.5_".
            TextUtils.ReplaceAll.`in`(id).what("[()#]").with("").perform()
                .what("[+ $]").with("_").perform().what("_{2,}").with("_").perform().toString()
                .lowercase(Locale.getDefault())
        }
    }
}
