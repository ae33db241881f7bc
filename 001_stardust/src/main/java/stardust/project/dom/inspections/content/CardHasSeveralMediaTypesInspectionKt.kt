/*
 * Holds the card attribute names that each count as one media type.
 */
@file:JvmName("CardHasSeveralMediaTypesInspectionKt")

package stardust.project.dom.inspections.content

internal val ATTRIBUTES = listOf("icon", "image", "badge")
