/*
 * Holds one RGB colour and renders it as a lowercase #rrggbb string, its channel-wise inverse, an
 * AWT Color or a 16x16 filled icon, while the companion matches and parses six-digit hex codes.
 */
package com.intellij.writerside.nebula.util.color

import com.intellij.util.ui.ImageUtil
import java.awt.Color
import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

class ColorInfo(private val r: Int, private val g: Int, private val b: Int) {

    override fun toString() = hexString

    val hexString get() = "#%02x%02x%02x".format(r, g, b)

    /**
     * Each channel is subtracted from 255, so #307fff gives #cf8000.
     */
    val invertedHexString get() = "#%02x%02x%02x".format(255 - r, 255 - g, 255 - b)

    val color get() = Color(r, g, b)

    fun asIcon(): Icon {
        val width = 16
        val height = 16
        val image = ImageUtil.createImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g2d = image.createGraphics()
        g2d.color = color
        g2d.fillRect(0, 0, width, height)
        g2d.dispose()
        return ImageIcon(image)
    }

    companion object {
        @Suppress("MemberVisibilityCanBePrivate")
        val HEX_COLOR_REGEX = Regex("#[A-Fa-f0-9]{6}")

        @JvmStatic
        fun isHexColor(code: String) = HEX_COLOR_REGEX.matches(code)

        @JvmStatic
        fun parse(code: String): ColorInfo {
            val normalisedCode = if (code.startsWith("#")) code.substring(1) else code
            // Non-hex text throws NumberFormatException, and the masks below keep only the low 24
            // bits, so #307FFF gives r=48, g=127, b=255.
            val number = normalisedCode.toLong(16).toInt()

            val r = number shr 16 and 0xFF
            val g = number shr 8 and 0xFF
            val b = number and 0xFF

            return ColorInfo(r, g, b)
        }

        @JvmStatic
        val AVAILABLE_COLORS by lazy { availableColors() }

        @JvmStatic
        fun AVAILABLE_COLORS(): Map<String, ColorInfo> = AVAILABLE_COLORS
    }
}
