/*
 * Builds a modal dialog for creating or editing a help instance or a library, and the four factory
 * methods fix its two mode flags. The constructor gathers the ids already used in the solution and
 * passes them, with the InstanceData, to an InstanceSettingsPanel. It then wires every editable
 * field to one listener. That listener compares the panel's fields with data and turns the OK
 * button on or off. Callers read data after showAndGet returns true.
 */
package com.intellij.writerside.ui.solution.changes

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.writerside.ui.instance.InstanceSettingsPanel

import nebula.util.fastReadActionIfNeeded

import stardust.project.HelpSolution
import stardust.util.StardustBundle

/**
 * Instance configuration dialog is shown every time when creating
 * new instance and library or editing existing ones.
 */
class ConfigureInstanceDialog(
  private val createNotEdit: Boolean,
  private val regularInstanceNotLibrary: Boolean,
  val data: InstanceData,
  solution: HelpSolution,
) : DialogWrapper(true) {

  val panel: InstanceSettingsPanel

  init {
    title = chooseDialogTitle(createNotEdit, regularInstanceNotLibrary)
    isModal = true

    // When editing, the instance's own id must not count as a taken one
    val ids = solution.instanceIds().let {
      if (createNotEdit) {
        it
      }
      else {
        it.filter { id -> id != data.id }
      }
    }
    panel = InstanceSettingsPanel(regularInstanceNotLibrary, data, ids)
    // Text fields report through undoable edits and the checkbox through change events, so both
    // paths rerun the same comparison.
    panel.idField.document.addUndoableEditListener { changesDetectedListener() }
    panel.nameField.document.addUndoableEditListener { changesDetectedListener() }
    panel.webPathField.document.addUndoableEditListener { changesDetectedListener() }
    panel.versionField.document.addUndoableEditListener { changesDetectedListener() }
    panel.allowEngineSearchCheckbox.addChangeListener { changesDetectedListener() }

    // init() must come after panel is assigned, because DialogWrapper builds its content from
    // createCenterPanel during init. OK is then disabled so that a dialog nobody has touched
    // cannot be confirmed.
    init()
    setOKActionEnabled(false)
  }

  override fun createCenterPanel() = panel.component

  /**
   * Recomputes the OK state from scratch on each event, so undoing an edit back to its original
   * value disables OK again. For example, if data.id is "gd" and the id field becomes "gd2", the
   * first check is true and OK is enabled. For a library only id and name count, and web path,
   * version and the search checkbox are ignored.
   */
  private fun changesDetectedListener() {
    val changesDetectedInIdAndName = panel.nameField.text != data.name || panel.idField.text != data.id

    val notLibraryDetectedChanges =
      if (this.regularInstanceNotLibrary) {
        panel.webPathField.text != data.webPath
        || panel.versionField.text != data.version
        || panel.allowEngineSearchCheckbox.isSelected != data.indexed
      }
      else {
        false
      }
    setOKActionEnabled(changesDetectedInIdAndName || notLibraryDetectedChanges)
  }

  companion object {
    /**
     * Creates new "Library" configuration.
     */
    @JvmStatic
    fun forCreateLibrary(solution: HelpSolution): ConfigureInstanceDialog {
      return ConfigureInstanceDialog(true, false, InstanceData.createEmpty(), solution)
    }

    /**
     * Creates new "Instance" configuration.
     */
    @JvmStatic
    fun forCreateInstance(solution: HelpSolution): ConfigureInstanceDialog {
      return ConfigureInstanceDialog(true, true, InstanceData.createEmpty(), solution)
    }

    /**
     * Edits existing "Library" configuration.
     */
    @JvmStatic
    fun forEditLibrary(libraryData: InstanceData, solution: HelpSolution): ConfigureInstanceDialog {
      return ConfigureInstanceDialog(false, false, libraryData, solution)
    }

    /**
     * Edits existing "Instance" configuration.
     */
    @JvmStatic
    fun forEditInstance(instanceData: InstanceData, solution: HelpSolution): ConfigureInstanceDialog {
      return ConfigureInstanceDialog(false, true, instanceData, solution)
    }

    /**
     * Maps the two flags to one of four bundle keys, and the else branch covers the remaining case
     * of editing a library (false, false).
     */
    private fun chooseDialogTitle(createNotEdit: Boolean, regularInstanceNotLibrary: Boolean): String {
      return when {
        createNotEdit && regularInstanceNotLibrary -> StardustBundle.message("ConfigureInstanceDialog.title.create.instance")
        createNotEdit && !regularInstanceNotLibrary -> StardustBundle.message("ConfigureInstanceDialog.title.create.library")
        !createNotEdit && regularInstanceNotLibrary -> StardustBundle.message("ConfigureInstanceDialog.title.edit.instance")
        else -> StardustBundle.message("ConfigureInstanceDialog.title.edit.library")
      }
    }
  }
}

/**
 * Collects the non-null string ids of the products in every help module inside a read action. It
 * keeps them in module order and does not remove duplicates.
 */
fun HelpSolution.instanceIds(): List<String> =
  fastReadActionIfNeeded {
    buildList {
      for (module in helpModules) {
        for (inst in module.productList()) {
          inst.id.stringValue?.let { add(it) }
        }
      }
    }
  }
