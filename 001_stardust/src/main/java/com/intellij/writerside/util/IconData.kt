/*
 * Bundles an image's name, dimensions, SVG flag and optional icon; canBeIcon is derived from the
 * dimensions once, at construction.
 */
package com.intellij.writerside.util

import nebula.util.ImageUtils
import javax.swing.Icon

data class IconData(val name: String, val dimensions: ImageUtils.ImageDimensions, val isSvg: Boolean, val icon: Icon?) {
  val canBeIcon: Boolean = dimensions.canBeIcon()
}
