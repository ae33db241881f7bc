/*
 * Models a shortcut as a layout name plus a plus-separated key string, and compares shortcuts
 * after moving the modifiers to the front in the order Ctrl, Alt, Shift.
 */
package com.intellij.writerside.nebula.keymaps

interface IShortcut {
    val layout: String
    val keys: String
    /**
     * Modifier order is ignored, so "Shift+Ctrl+A" and "Ctrl+Shift+A" both normalize to
     * "Ctrl+Shift+A" and compare equal.
     */
    fun equalsTo(that: String): Boolean = normalizeModifiers(this.keys) == normalizeModifiers(that)

    class ShortcutImpl(override val layout: String, override val keys: String) : IShortcut

    companion object {
        private val MODIFIERS: MutableList<String> = mutableListOf("Ctrl", "Alt", "Shift")
        private const val SEPARATOR = "+"
        private fun hasModifiers(keys: String): Boolean {
            return MODIFIERS.any { it in keys }
        }

        // Puts the modifiers first, in the order of MODIFIERS, followed by the remaining keys
        @JvmStatic
        fun normalizeModifiers(keys: String): String {
            // This is a substring check, so a string that contains none of the modifier names is
            // returned unchanged.
            if (!hasModifiers(keys)) return keys
            val builder = StringBuilder()
            // Trailing empty segments, such as those left by a trailing plus, are dropped.
            val splitKeys = keys.split(SEPARATOR).dropLastWhile { it.isEmpty() }.toMutableList()
            for (modifier in MODIFIERS.filter { splitKeys.contains(it) }) {
                builder.append(modifier)
                splitKeys.remove(modifier)
                // The separator is added only while keys remain, so "Alt+Ctrl" becomes "Ctrl+Alt"
                // with no trailing plus.
                if (splitKeys.isNotEmpty()) {
                    builder.append(SEPARATOR)
                }
            }
            if (splitKeys.isNotEmpty()) {
                for (key in splitKeys) {
                    builder.append(key)
                }
            }
            return builder.toString()
        }
    }
}
