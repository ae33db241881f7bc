package com.intellij.writerside.analytics

import kotlin.math.abs

// Names and categories outside the allowed lists are reported as "CUSTOM".
internal class NameCatPair(
    name: String,
    category: String,
) {
    /**
     * The id is taken from the raw name before it is replaced by "CUSTOM", so custom names still
     * get distinct ids.
     */
    val id: Long = abs(name.crc32())
    val name: String = name
        .takeIf { allowedNames.values.flatten().contains(it) }
        ?: "CUSTOM"
    /**
     * A category is kept only if it is a key in allowedNames, then normalized.
     */
    val category: String = category
        .takeIf { allowedNames.keys.contains(it) }
        ?.let { normalizeCategoryName(it) }
        ?: "CUSTOM"
}
