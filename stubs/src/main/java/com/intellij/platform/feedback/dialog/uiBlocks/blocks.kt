// Stand-in for the host platform's feedback dialog blocks: labels, descriptions, radio button groups and text areas that add themselves to the dialog and give their answers.
package com.intellij.platform.feedback.dialog.uiBlocks

import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.AlignX
import javax.swing.ButtonGroup

interface FeedbackBlock {
  fun addToPanel(panel: Panel)

  /** The block's answer as a JSON field name and value, or null for blocks that only show text. */
  fun collectData(): Pair<String, String>? = null
}

class TopLabelBlock(private val label: String) : FeedbackBlock {
  override fun addToPanel(panel: Panel) {
    panel.row { label("<html><b>$label</b></html>") }
  }
}

class DescriptionBlock(private val description: String) : FeedbackBlock {
  override fun addToPanel(panel: Panel) {
    panel.row { text(description) }
  }
}

data class RadioButtonItemData(val label: String, val jsonElementName: String)

class RadioButtonGroupBlock(
  private val title: String,
  private val items: List<RadioButtonItemData>,
  private val jsonElementName: String,
) : FeedbackBlock {
  private val buttons = items.map { JBRadioButton(it.label) }

  override fun addToPanel(panel: Panel) {
    val group = ButtonGroup()
    panel.row { label(title) }
    buttons.forEach { button ->
      group.add(button)
      panel.row { cell(button) }
    }
  }

  override fun collectData(): Pair<String, String>? {
    val index = buttons.indexOfFirst { it.isSelected }
    return if (index < 0) null else jsonElementName to items[index].jsonElementName
  }
}

class TextAreaBlock(private val label: String, private val jsonElementName: String) : FeedbackBlock {
  private val area = JBTextArea().apply { rows = 3 }

  override fun addToPanel(panel: Panel) {
    panel.row { label(label) }
    panel.row { scrollCell(area).align(AlignX.FILL) }
  }

  override fun collectData(): Pair<String, String>? = jsonElementName to area.text
}
