/*
 * Maps named colour presets to hex codes and resolves a colour name or hex code to a hex string,
 * and the two resolvers differ only in their fallback for unknown names.
 */
package com.intellij.writerside.nebula.util.color

@Suppress("SpellCheckingInspection")
class ProductCompilerColors {

    companion object {
        val COLORS = mapOf(
            "DRACULA" to "#EB3F2F",
            "IRIS" to "#6C46BC",
            "AQUA" to "#24AFD0",
            "HALLOWEEN" to "#EB6237",
            "RUBY" to "#DE3358",
            "BLUEBERRY" to "#3F56CE",
            "EMERALD" to "#1B9F8E",
            "METALLIC" to "#647A89",
            "PURPLE" to "#9F42BC",
            "FROZEN" to "#307FFF",
            "FOREST" to "#57B747",
            "STRAWBERRY" to "#E8488B",
            "DEEP-OCEAN" to "#214C69",
            "DEEP OCEAN" to "#214C69",
        )

        /**
         * Input is upper-cased first, so "forest" finds FOREST and a hex code comes back
         * upper-cased, while an unknown name yields the FROZEN value.
         */
        fun getColorValueOrDefault(colorSource: String): String =
            colorSource.uppercase().let {
                if (ColorInfo.isHexColor(it)) it
                else COLORS.getOrDefault(it, "#307FFF")
            }

        /**
         * An unknown name is returned exactly as given, without upper-casing.
         */
        fun getColorValue(colorSource: String): String = colorSource.uppercase().let {
            if (ColorInfo.isHexColor(it)) it
            else COLORS.getOrDefault(it, colorSource)
        }

        val BUILD_PROFILES_COLOR_PRESETS = listOf(
            "contrast",
            "soft",
            "vivid",
        )
    }
}
