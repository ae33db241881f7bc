/*
 * Holds the lookup data and helpers shared by the template wizard events: allowed template names
 * per category, conversion of category ids and the custom category name into their logged forms,
 * the two format suffixes, a CRC32 helper and positional logging for vararg events.
 */
package com.intellij.writerside.analytics

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import java.util.zip.CRC32

private const val CUSTOM_NAME = "CUSTOM"
private const val CUSTOM_CATEGORY_NAME_AS_WRITTEN = "Custom"

internal val allowedNames = mapOf(
    CUSTOM_CATEGORY_NAME_AS_WRITTEN to listOf(CUSTOM_NAME),
    "Default" to listOf("Starter", "How to", "Overview", "Reference", "Tutorial", "Section Starting Page"),
    "The Good Docs Project" to listOf(
        "API quickstart", "API reference", "Bug report", "Code of Conduct",
        "Code of Conduct incident record", "Code of Conduct remediation record", "Code of Conduct response plan",
        "Concept", "Contact support", "Contributing guide", "Glossary", "How-to",
        "Installation guide", "Our team", "Quickstart", "README", "Reference",
        "Release notes", "Style guide", "Troubleshooting", "Tutorial",
        "User personas"
    )
)
/**
 * Only the exact string "Custom" changes; everything else, including "custom", is returned as is.
 */
internal fun normalizeCategoryName(name: String) = if (name == CUSTOM_CATEGORY_NAME_AS_WRITTEN) CUSTOM_NAME else name

internal const val XML_FMT = ".topic"
internal const val MD_FMT = ".md"

/**
 * Unknown ids fall through unchanged, so they reach the category field as raw ids.
 */
internal fun decodeCategoryId(categoryId: String) = when (categoryId) {
    "default" -> "Default"
    "tgdp" -> "The Good Docs Project"
    "custom" -> CUSTOM_CATEGORY_NAME_AS_WRITTEN
    else -> categoryId
}

/**
 * Checksum of the string's bytes, returned as the Long value of CRC32.
 */
internal fun String.crc32() = CRC32().apply { update(toByteArray()) }.value

// Pairs each field of the event with the value at the same position.
@Suppress("UNCHECKED_CAST")
internal fun VarargEventId.logVararg(vararg values: Any) {
    // zip stops at the shorter side, so surplus values or fields without a value are left out of
    // the event.
    log((getFields() zip values).map { (field, value) -> EventPair(field as EventField<Any>, value) })
}
