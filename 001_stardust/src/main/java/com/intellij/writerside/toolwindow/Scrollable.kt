/*
 * Wraps a component in a scroll pane whose outer and viewport borders are both empty.
 */
package com.intellij.writerside.toolwindow

import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import javax.swing.JComponent

internal fun JComponent.makeScrollable(): JBScrollPane {
  return JBScrollPane(this).apply {
    border = JBUI.Borders.empty()
    viewportBorder = JBUI.Borders.empty()
  }
}
