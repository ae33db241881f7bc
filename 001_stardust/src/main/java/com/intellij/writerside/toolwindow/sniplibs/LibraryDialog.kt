/*
 * Base dialog that asks for a snippet library's title and filename and validates both fields.
 * Subclasses supply the OK button label and may add rows below through bottomPanelPart. They may
 * also set allowInitialFilename, which passes the prefilled filename to the library filename
 * check.
 */
package com.intellij.writerside.toolwindow.sniplibs

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.writerside.ui.dependentFields
import stardust.project.HelpModule
import stardust.ui.views.dom.tree.requireCorrectLibraryFilename
import stardust.ui.views.dom.tree.requireNoProhibitedSymbols
import stardust.ui.views.dom.tree.requireNotBlank
import stardust.util.StardustBundle
import javax.swing.Action
import javax.swing.JComponent

abstract class LibraryDialog(private val module: HelpModule) : DialogWrapper(false) {
  protected val titleField = JBTextField(30)
  protected val filenameField = JBTextField(30)
  protected var allowInitialFilename = false

  init {
    // The filename text is derived from the title by lowercasing it and turning spaces into
    // underscores, so "My Snippets" gives "my_snippets".
    dependentFields(titleField, filenameField) {
      titleField.text.lowercase().replace(" ", "_")
    }
  }

  override fun createCenterPanel(): JComponent {
    return panel {
      // Read when the panel is built, so a prefilled filename and allowInitialFilename must be set
      // before then.
      val initialFilename = filenameField.text
      val explicitlyAllowedFilenames = if (allowInitialFilename) listOf(initialFilename) else emptyList()

      row(StardustBundle.message("actions.new-library.dialog.label.name")) {
        cell(titleField)
          .columns(18)
          .requireNotBlank(StardustBundle.message("actions.new-library.dialog.label.name.required"))
          .align(Align.FILL)
          .focused()
          .comment(StardustBundle.message("actions.new-library.dialog.label.name.hint"))
      }

      row(StardustBundle.message("actions.new-library.dialog.label.filename")) {
        topGap(TopGap.SMALL)
        cell(filenameField).resizableColumn()
          .requireNotBlank(StardustBundle.message("ArticleFromTemplateDialog.error.filename.required"))
          .requireNoProhibitedSymbols(StardustBundle.message("ArticleFromTemplateDialog.error.filename.prohibited.symbols"))
          .requireCorrectLibraryFilename(module, explicitlyAllowedFilenames)
          .align(Align.FILL)
      }

      bottomPanelPart()
    }
  }

  /**
   * Hook for subclasses to add rows under the filename row in the same panel; empty by default.
   */
  open fun Panel.bottomPanelPart() {}

  abstract val okActionText: String

  override fun createActions(): Array<Action?> = arrayOf(
    helpAction,
    cancelAction,
    okAction.also {
      // The OK button's label is replaced with okActionText, read at the time the actions are
      // created.
      it.putValue(Action.NAME, okActionText)
    }
  )

  override fun getHelpId() = "wrs.snippetLibrary"
}
