/*
 * A modal dialog that asks for one non-blank section title; the caller reads the entered text
 * through getData after the dialog closes.
 */
package stardust.ui.views.dom.tree

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.text
import stardust.util.StardustBundle
import javax.swing.JComponent

class NewSectionDialog : DialogWrapper(true) {

  private val titleField = JBTextField()

  init {
    title = StardustBundle.message("NewSectionDialog.title")
    isModal = true
    // init() must run after the title and modality are set, because it builds the content by
    // calling createCenterPanel.
    init()
  }

  override fun createCenterPanel(): JComponent {
    return panel {
      row(StardustBundle.message("NewSectionDialog.toc.title")) {
        cell(titleField).columns(18)
          .text(title)
          .requireNotBlank(StardustBundle.message("NewSectionDialog.error.title.is.required"))
          .align(Align.FILL).focused()
      }
    }
  }

  /**
   * Returns the field's raw text, with no trimming.
   */
  fun getData(): String = titleField.text
}
