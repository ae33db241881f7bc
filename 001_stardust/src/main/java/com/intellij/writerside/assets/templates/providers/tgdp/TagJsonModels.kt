/*
 * Defines the pattern for release tags such as v1.2 or v1.2.3.
 */
package com.intellij.writerside.assets.templates.providers.tgdp

internal val TGDP_RELEASE_TAG_REGEX = Regex("v(\\d+)\\.(\\d+)(?:\\.(\\d+))?")
