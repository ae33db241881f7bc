/*
 * Builds libraries tree data for a product profile from its id text and a count taken over its
 * children.
 */
package com.intellij.writerside.ui.solution

import com.intellij.writerside.intentions.RemoveTocElementIntention
import stardust.project.dom.config.containers.ProductProfile

/**
 * Uses the literal "<unknown>" when the id has no string value, so the result is never null.
 */
internal fun ProductProfile.getIdAsString() = id.stringValue ?: "<unknown>"

fun ProductProfile.createLibrariesTreeData(): LibrariesTreeData {
    val id = getIdAsString()
    return LibrariesTreeData(id, RemoveTocElementIntention.countElementsWhichContainsFiles(children))
}
