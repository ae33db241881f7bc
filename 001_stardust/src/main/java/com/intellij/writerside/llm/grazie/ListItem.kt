/*
 * Pairs a text range in a file with its replacement text, and shows only the replacement as its
 * string form.
 */
package com.intellij.writerside.llm.grazie

import com.intellij.openapi.util.TextRange

data class ListItem(
    val fileRange: TextRange,
    val replacement: String,
) {
    override fun toString(): String {
        return replacement
    }
}
