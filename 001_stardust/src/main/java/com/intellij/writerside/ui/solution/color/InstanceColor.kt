/*
 * Builds small square gradient icons from pairs of theme-aware colors and holds a fixed, ordered
 * palette of such pairs. Each InstanceColor carries two JBColor values that adapt to light and
 * dark themes. iconByColor paints a diagonal gradient into a 16×16 ARGB image, rounds its corners,
 * makes it HiDPI-aware and wraps it as an icon. The palette keys run from 1 to 9 and are read by
 * the action group to build its menu entries.
 */
package com.intellij.writerside.ui.solution.color

import com.intellij.ui.JBColor
import com.intellij.ui.scale.ScaleContext
import com.intellij.util.ui.ImageUtil
import com.intellij.util.ui.JBImageIcon
import java.awt.Color
import java.awt.GradientPaint
import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

/**
 * customOrder is a plain value on each palette entry and, as a data class property, takes part in
 * equals and hashCode.
 */
data class InstanceColor(
    val first: JBColor,
    val second: JBColor,
    val customOrder: Int
) {
    companion object {
        /**
         * Used both as the pixel width and height of the painted image and as the target size of
         * the final icon.
         */
        private const val size = 16

        private fun createRoundRectIcon(image: BufferedImage, size: Int): ImageIcon {
            val baseSize = minOf(image.width, image.height)
            // The corner arc is 6 at the nominal size and grows with the real image size, so a
            // 16-pixel image gives 6.0 and a 32-pixel one gives 12.0.
            val arcSize = 6.0 * baseSize / size
            val rounded = ImageUtil.createRoundedImage(image, arcSize)
            val hidpi = ImageUtil.ensureHiDPI(rounded, ScaleContext.create())
            // Scaling back to size × size after the HiDPI step keeps every palette icon the same
            // logical size.
            val scaled = ImageUtil.scaleImage(hidpi, size, size)
            return JBImageIcon(scaled)
        }

        /**
         * A new image and icon are built on every call.
         */
        fun iconByColor(color: InstanceColor): Icon =
            createRoundRectIcon(generateColoredAvatar(color.first, color.second), size)

        private fun generateColoredAvatar(
            color1: Color, color2: Color,
        ): BufferedImage {
            val image = ImageUtil.createImage(size, size, BufferedImage.TYPE_INT_ARGB)
            val g2 = image.createGraphics()
            ImageUtil.applyQualityRenderingHints(g2)
            // The gradient runs from the top-left corner, starting with color2 (the entry's
            // second), to the bottom-right corner, ending with color1 (the entry's first).
            g2.paint = GradientPaint(0f, 0f, color2, size.toFloat(), size.toFloat(), color1)
            g2.fillRect(0, 0, size, size)
            g2.paint = JBColor.WHITE
            // Disposing the graphics context releases its resources; the image keeps the painted
            // pixels.
            g2.dispose()
            return image
        }
    }


    object InstanceIconPalette {
        /**
         * A linked map keeps insertion order, so menu entries appear in key order 1 to 9, and each
         * key also becomes the entry's digit shortcut.
         */
        val gradients = linkedMapOf(
            1 to InstanceColor(
                first = JBColor(0xDB3D3C, 0xCE443C),
                second = JBColor(0xFF8E42, 0xE77E41),
                customOrder = 1,
            ),
            2 to InstanceColor(
                first = JBColor(0xF57236, 0xE27237),
                second = JBColor(0xFCBA3F, 0xE8A83E),
                customOrder = 5,
            ),
            3 to InstanceColor(
                first = JBColor(0x2BC8BB, 0x2DBCAD),
                second = JBColor(0x36EBAE, 0x35D6A4),
                customOrder = 7,
            ),
            4 to InstanceColor(
                first = JBColor(0x359AF2, 0x3895E1),
                second = JBColor(0x57DBFF, 0x51C5EA),
                customOrder = 2,
            ),
            5 to InstanceColor(
                first = JBColor(0x8379FB, 0x7B75E8),
                second = JBColor(0x85A8FF, 0x7D99EB),
                customOrder = 9,
            ),
            6 to InstanceColor(
                first = JBColor(0x7E54B5, 0x7854AD),
                second = JBColor(0x9486FF, 0x897AE6),
                customOrder = 6,
            ),
            7 to InstanceColor(
                first = JBColor(0xD63CC8, 0x8F4593),
                second = JBColor(0xF582B9, 0xB572E3),
                customOrder = 3,
            ),
            8 to InstanceColor(
                first = JBColor(0x954294, 0xC840B9),
                second = JBColor(0xC87DFF, 0xE074AE),
                customOrder = 8,
            ),
            9 to InstanceColor(
                first = JBColor(0xE75371, 0xD75370),
                second = JBColor(0xFF78B5, 0xE96FA3),
                customOrder = 4,
            ),
        )
    }
}
