// Stand-in for the host platform's validation tooltip row of the UI DSL: a message with up to two links.
package com.intellij.ui.dsl.builder.components

import com.intellij.ui.components.ActionLink
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.awt.Color
import java.awt.FlowLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

fun Row.validationTooltip(
  message: String,
  firstActionLink: ActionLink? = null,
  secondActionLink: ActionLink? = null,
  validationType: ValidationType = ValidationType.ERROR,
  inlineBanner: Boolean = false,
): Cell<JComponent> {
  val panel = JPanel(FlowLayout(FlowLayout.LEFT))
  panel.add(JLabel(message).apply { foreground = if (validationType == ValidationType.ERROR) Color.RED else Color.ORANGE })
  firstActionLink?.let { panel.add(it) }
  secondActionLink?.let { panel.add(it) }
  return cell(panel)
}
