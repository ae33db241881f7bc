/*
 * Holds a type's member list plus flags for recursion and link-building; the companion offers
 * shared member-less instances.
 */
package com.intellij.writerside.nebula.apidoc.gen.frontend

internal data class TypeContents(
    val members: List<FrontendApiParam>?,
    val recursive: Boolean = false,
    val buildLinkIsPossible: Boolean = false
) {
    companion object {
        val LAST = TypeContents(null, buildLinkIsPossible = true)
        val EMPTY = TypeContents(null, buildLinkIsPossible = false)
        val RECURSIVE = TypeContents(null, recursive = true)
    }
}
