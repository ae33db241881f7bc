/*
 * Decides whether a tag is synthetic, using its own synthetic property or that of an ancestor. For
 * synthetic tags, it borrows a location from a non-synthetic ancestor.
 */
package com.intellij.writerside.nebula.apidoc.helpers

import nebula.core.model.ModelElementLocation
import nebula.core.model.ModelTagElement

internal const val ATTR_SYNTHETIC: String = "synthetic"

/**
 * An explicit property decides alone: "true" in any letter case gives true, and any other value
 * gives false. Only an absent property falls back to the ancestors, whose check also recurses
 * upward.
 */
internal val ModelTagElement.isSynthetic: Boolean
  get() = getProperty(ATTR_SYNTHETIC)
    ?.let { it.toBoolean() }
    ?: isOneOfAncestorsSynthetic

internal val ModelTagElement.isOneOfAncestorsSynthetic: Boolean
  get() = ancestors.any { it.isSynthetic }

internal val ModelTagElement.nonSyntheticTagAncestor: ModelTagElement?
  get() = ancestors.reversed().firstOrNull { !(it.isSynthetic) }

/**
 * Null for tags that are not synthetic, so callers keep those tags' own location.
 */
internal val ModelTagElement.syntheticSafeLocation: ModelElementLocation?
  get() = if (isSynthetic) nonSyntheticTagAncestor?.findLocation() else null
