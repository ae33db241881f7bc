/*
 * Defines a dumb-aware action that opens the build profiles file of the product selected in the
 * solution tree and then shows the Writerside Preview tool window. The action is enabled only
 * while a product is selected, and its update runs on the background thread. If the product has no
 * build profile yet, it first runs the action that creates that file and reads the profile again.
 * If there is still none, it stops.
 */
package com.intellij.writerside.ui.solution.changes

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.writerside.intentions.CreateFileFromTemplateWithHardcodedNameAction
import com.intellij.writerside.ui.solution.selectedToc
import com.intellij.writerside.ui.solution.setEnabledAndChangeVisibilityIfNotInWindowTitle

import stardust.util.StardustBundle

class CustomizeWebsiteAction : DumbAwareAction(StardustBundle.message("ui.customize.website")) {

  companion object {
    const val ACTION_ID: String = "Writerside.Customize.Website"

    @JvmStatic
    fun getManagedInstance(): CustomizeWebsiteAction {
      // The cast fails if no action is registered under ACTION_ID or if the registered one is of
      // another class.
      return ActionManager.getInstance().getAction(ACTION_ID) as CustomizeWebsiteAction
    }
  }

  override fun update(e: AnActionEvent) {
    e.setEnabledAndChangeVisibilityIfNotInWindowTitle(e.selectedToc() != null)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val product = e.selectedToc() ?: return

    // Create the build profiles file first if the product has none yet
    val customizeVfile = product.buildProfile?.containerFile
      ?: CreateFileFromTemplateWithHardcodedNameAction.Companion.CreateBuildProfilesXmlAction.managedInstance
        .actionPerformed(e).run { product.buildProfile?.containerFile }
      ?: return

    val project = product.project
    FileEditorManager.getInstance(project).openFile(customizeVfile, true)
    // The preview window is looked up by its id string; if no such window exists, only the file is
    // opened.
    ToolWindowManager.getInstance(project!!).getToolWindow("Writerside Preview")?.show()
  }
}
