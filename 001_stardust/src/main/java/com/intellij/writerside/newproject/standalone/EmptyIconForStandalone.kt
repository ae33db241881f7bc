package com.intellij.writerside.newproject.standalone

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

/**
 * A blank icon of the usual 16x16 size, for places of the standalone IDE that show no icon but
 * keep the room for one.
 */
object EmptyIconForStandalone : Icon {
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {
    // Blank: nothing to paint.
  }

  override fun getIconWidth(): Int = 16

  override fun getIconHeight(): Int = 16
}
