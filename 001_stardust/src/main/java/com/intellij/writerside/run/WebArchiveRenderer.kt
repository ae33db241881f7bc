package com.intellij.writerside.run

import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList

/**
 * Lists what a web archive can be built for: instances as "name (id)" and build groups by their
 * id, marked as groups; each with its module in gray, in error style when it is not valid.
 */
object WebArchiveRenderer : ColoredListCellRenderer<ProductData>() {
  override fun customizeCellRenderer(list: JList<out ProductData>, value: ProductData?, index: Int, selected: Boolean, hasFocus: Boolean) {
    // A null entry leaves the cell empty with no icon.
    if (value == null) return
    val style = if (value.valid) SimpleTextAttributes.REGULAR_ATTRIBUTES else SimpleTextAttributes.ERROR_ATTRIBUTES
    if (value.isGroup) {
      append(value.id, style)
      append(" (build group)", SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }
    else {
      append(value.name + " (" + value.id + ")", style)
    }
    value.module?.let { append("  $it", SimpleTextAttributes.GRAYED_ATTRIBUTES) }
    setIcon(value.icon)
  }
}
