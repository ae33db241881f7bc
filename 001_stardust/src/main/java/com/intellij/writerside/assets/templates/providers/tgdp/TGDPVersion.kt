/*
 * Holds a version parsed from a release tag and orders versions by major, minor and patch number,
 * then by release state.
 */
package com.intellij.writerside.assets.templates.providers.tgdp

internal data class TGDPVersion(
    val major: Int,
    val minor: Int,
    val patch: Int,
    val tag: String,
    val name: String = "",
    val released: Boolean = true,
) : Comparable<TGDPVersion> {
    /**
     * Ties on the numbers favour released versions, so unreleased 1.2.3 sorts below released
     * 1.2.3. Tag and name are ignored, so two unequal objects can compare as 0.
     */
    override fun compareTo(other: TGDPVersion): Int {
        return when {
            major > other.major -> 1
            major < other.major -> -1
            minor > other.minor -> 1
            minor < other.minor -> -1
            patch > other.patch -> 1
            patch < other.patch -> -1
            released && !other.released -> 1
            !released && other.released -> -1
            else -> 0
        }
    }

    companion object {
        @JvmStatic
        fun fromTag(tag: String, name: String?, released: Boolean = true): TGDPVersion? {
            // The whole tag must match. For "v1.2" the patch group is empty and becomes 0, giving
            // 1.2.0.
            val result = TGDP_RELEASE_TAG_REGEX.matchEntire(tag)
                ?: return null
            val parts = result.groupValues.drop(1)
            return TGDPVersion(parts.getOrNull(0)?.toIntOrNull() ?: 0, parts.getOrNull(1)?.toIntOrNull() ?: 0,
                parts.getOrNull(2)?.toIntOrNull() ?: 0, tag, name ?: "", released)
        }
    }
}
