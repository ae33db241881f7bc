// Stand-in for the host platform's component size helpers: set one dimension of a component's minimum or preferred size.
package com.intellij.ui.util

import java.awt.Dimension
import javax.swing.JComponent

fun setMinimumWidth(component: JComponent, width: Int) {
  component.minimumSize = Dimension(width, component.minimumSize.height)
}

fun JComponent.setPreferredHeight(height: Int) {
  preferredSize = Dimension(preferredSize.width, height)
}
