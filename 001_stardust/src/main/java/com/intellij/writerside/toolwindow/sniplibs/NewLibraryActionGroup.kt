/*
 * Builds a popup toolbar group that offers creating a new snippet library or adding existing ones.
 * RightAligned is the same group, marked for right alignment in a toolbar.
 */
package com.intellij.writerside.toolwindow.sniplibs

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.RightAlignedToolbarAction
import com.intellij.ui.NewUI
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle
import javax.swing.Icon

open class NewLibraryActionGroup :
  ActionGroup(StardustBundle.message("actions.new.libraries"), null, getPlusIcon()) {
  init {
    isPopup = true
  }

  class RightAligned : NewLibraryActionGroup(), RightAlignedToolbarAction

  /**
   * Each call builds new action instances.
   */
  override fun getChildren(anActionEvent: AnActionEvent?): Array<AnAction> = arrayOf(
    NewLibraryAction(),
    AddExistingLibrariesAction(),
  )

  companion object {
    // The icon is chosen once, at construction: the platform's Add icon under the new UI,
    // otherwise the Stardust one.
    internal fun getPlusIcon(): Icon = when {
      NewUI.isEnabled() -> AllIcons.General.Add
      else -> StardustIcons.Add
    }
  }
}
