/*
 * Builds a Kotlin UI DSL form that edits an InstanceData, with name and ID rows for every instance
 * and, when regularInstanceNotLibrary is true, web path, version and indexing rows as well. The
 * fields are created up front, and init links the ID field to the name field before any panel
 * exists. The panel itself is built lazily from component, and bindText and bindSelected write
 * values back into data when the panel applies. Caller-supplied rows from fieldsBefore come first,
 * and the details can sit inside a collapsible group.
 */
package com.intellij.writerside.ui.instance

import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.ValidationInfoBuilder
import com.intellij.writerside.ui.dependentFields
import com.intellij.writerside.ui.solution.changes.InstanceData
import com.intellij.writerside.ui.solution.changes.convertNameToInstanceId
import org.jetbrains.annotations.Nls
import stardust.ui.views.dom.tree.optional
import stardust.ui.views.dom.tree.requireCorrectID
import stardust.util.StardustBundle.message

class InstanceSettingsPanel(
  private val regularInstanceNotLibrary: Boolean, // regular instance vs library
  private val data: InstanceData,
  private val takenIds: List<String>,
  private val fieldsBefore: Panel.() -> Unit = {},
  private val collapsibleDetails: Boolean = false,
  private val showContextHelpForName: Boolean = false,
) {
  val nameField = JBTextField()
  val idField = JBTextField()

  @PublishedApi
  internal var webPathField = JBTextField()

  @PublishedApi
  internal var versionField = JBTextField()

  companion object {
    // Registers the same check for apply and for input, so a blank field is flagged both while
    // typing and when the dialog is confirmed.
    fun Cell<JBTextField>.requireNotBlank(@Nls message: String) = validationOnApply {
      requireNotBlank(this, message)
    }.validationOnInput {
      requireNotBlank(this, message)
    }

    // The safe cast makes a component that is not a JBTextField give null text, which counts as
    // blank and so also yields the error; text made only of spaces fails too.
    private fun requireNotBlank(builder: ValidationInfoBuilder, @Nls message: String) =
      if ((builder.component as? JBTextField)?.text.isNullOrBlank())
        builder.error(message)
      else null
  }

  @PublishedApi
  internal var allowEngineSearchCheckbox: JBCheckBox = JBCheckBox(message("ConfigureInstanceDialog.checkbox.allow.indexing"))


  init {
    // the id follows the name until the user edits it
    dependentFields(nameField, idField) { it.convertNameToInstanceId() }
  }

  @OptIn(ExperimentalStdlibApi::class)
  val component by lazy {
    panel {
      fieldsBefore()

      row(message("ConfigureInstanceDialog.label.name")) {
        cell(nameField)
          .resizableColumn()
          .bindText(data::name)
          .align(AlignX.FILL)
          .requireNotBlank(message("ConfigureInstanceDialog.error.name.required"))
          .focused()

        if (showContextHelpForName) {
          contextHelp(message("ConfigureInstanceDialog.comment.name"))
        }
      }

      // Both branches call addDetails, so the ID and regular rows are the same either way and only
      // the grouping differs.
      if (collapsibleDetails) {
        collapsibleGroup(message("ConfigureInstanceDialog.details.group")) {
          addDetails(this)
        }
      }
      else {
        addDetails(this)
      }
    }
  }

  private fun addDetails(panel: Panel) {
    panel.addIdRow()
    // A library instance gets only the ID row, so its webPath, version and indexed values in data
    // are not bound here.
    if (regularInstanceNotLibrary) panel.addRegularInstanceFields()
  }

  private fun Panel.addIdRow(): Row = row(message("ConfigureInstanceDialog.label.id")) {
    cell(idField)
      .columns(18)
      .bindText(data::id)
      .requireNotBlank(message("ConfigureInstanceDialog.error.id.required"))
      .requireCorrectID(takenIds)

    comment(regularInstanceNotLibrary.idFieldComment)
      .align(AlignX.FILL)
  }

  private fun Panel.addRegularInstanceFields() {
    row(message("ConfigureInstanceDialog.label.webpath")) {
      cell(webPathField)
        .optional()
        .resizableColumn()
        .bindText(data::webPath)
        .align(AlignX.FILL)

      contextHelp(message("ConfigureInstanceDialog.comment.webpath"))
    }

    row(message("ConfigureInstanceDialog.label.version")) {
      cell(versionField)
        .optional()
        .columns(18)
        .bindText(data::version)
      contextHelp(message("ConfigureInstanceDialog.comment.version"))
    }

    row {
      cell(allowEngineSearchCheckbox).bindSelected(data::indexed)
      contextHelp(message("ConfigureInstanceDialog.comment.indexing"))
    }
  }

  private val Boolean.idFieldComment: String
    get() = when (this) {
      true -> message("ConfigureInstanceDialog.comment.instance.id")
      else -> message("ConfigureInstanceDialog.comment.library.id")
    }
}
