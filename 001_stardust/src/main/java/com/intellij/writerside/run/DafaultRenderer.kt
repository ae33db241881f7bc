/*
 * Draws each ProductData row as "name (id)" with the product's icon, in error text style when the
 * entry is not valid; a null row adds nothing.
 */
package com.intellij.writerside.run

import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList

object DafaultRenderer : ColoredListCellRenderer<ProductData>() {
  override fun customizeCellRenderer(list: JList<out ProductData>, value: ProductData?, index: Int, selected: Boolean, hasFocus: Boolean) {
    if (value != null) {
      val style = if (value.valid) SimpleTextAttributes.REGULAR_ATTRIBUTES else SimpleTextAttributes.ERROR_ATTRIBUTES
      append(value.name + " (" + value.id + ")", style)
      setIcon(value.icon)
    }
  }
}
