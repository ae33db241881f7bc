/*
 * Holds the precompiled patterns and a replace-all helper that the id generators chain to turn
 * arbitrary text into dash-separated ids.
 */
@file:JvmName("IdGeneratorKt")

package nebula.core.model

import java.util.regex.Pattern

internal fun String.replacePattern(pattern: Pattern, replacement: String): String {
    return pattern.matcher(this).replaceAll(replacement)
}

internal val NOT_ASCII_ALPHANUMERIC_CHARACTERS = Pattern.compile("[^a-z0-9\\-]")

internal val NOT_INTERNATIONAL_ALPHANUMERIC_CHARACTERS = Pattern.compile("[^\\p{L}\\p{N}\\p{M}-]")

internal val SEPARATORS = Pattern.compile("[.,:/\\\\;]")

internal val SEQUENTIAL_DASHES = Pattern.compile("-{2,}")

/**
 * For example, "-a-b-" becomes "a-b".
 */
internal val LEADING_AND_TRAILING_DASHES = Pattern.compile("^-+|-+$")
