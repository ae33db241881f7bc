/*
 * Adds an action to the topics panel that brings in snippet libraries the panel's module does not
 * use yet. update asks ExistingLibrariesProvider for that module's unused libraries and shows the
 * action only when at least one item is counted. actionPerformed finds the project, the solution
 * and the module name, then hands off to createLibrariesFromDialog. The provider passes each map
 * of candidate files to a callback that opens AddExistingLibrariesDialog. A confirmed selection is
 * written into the module's snippet-library product inside one write command.
 */
package com.intellij.writerside.toolwindow.sniplibs

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.toolwindow.WrsTopicsPanel
import com.intellij.writerside.toolwindow.getSnippetLibraryName
import com.intellij.writerside.utils.writeCommandAction
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.ui.views.dom.tree.actions.createSnippetLibrary
import stardust.util.StardustBundle

class AddExistingLibrariesAction : AnAction(StardustBundle.message("actions.add-existing-libraries.name")) {

  /**
   * update runs on a background thread, where its provider lookup takes place.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val currentHelpSolution = HelpSolution.getInstance(project) ?: return
    val helpModule = e.getData(WrsTopicsPanel.PANEL_MODULE_ID) ?: return
    createLibrariesFromDialog(currentHelpSolution, helpModule)
  }

  override fun update(e: AnActionEvent) {
    val helpModule = e.getData(WrsTopicsPanel.PANEL_MODULE_ID) ?: return
    val project = e.project ?: return
    val map = ExistingLibrariesProvider.get(project).getUnusedLibrariesForModule(helpModule)
    // countItems is reached through the provider's companion, hence the with block; a count of
    // zero both hides and disables the action.
    e.presentation.isEnabledAndVisible = with(ExistingLibrariesProvider) { map.countItems() } > 0
  }

  companion object {
    fun createLibrariesFromDialog(solution: HelpSolution, moduleName: String) {
      // An unknown module name ends the call before any dialog opens.
      val helpModule = solution.getHelpModuleByName(moduleName) ?: return
      val project = solution.ideaProject
      ExistingLibrariesProvider(project).processUnusedLibraries(moduleName) {
        val dialogData = getDialogData(solution, moduleName, it)
        if (dialogData != null) {
          createLibrary(dialogData, solution, helpModule)
        }
      }
    }

    private fun createLibrary(dialogData: AddExistingLibrariesDialog.Data, data: HelpSolution, helpModule: HelpModule) {
      writeCommandAction(data, StardustBundle.message("actions.new-library.command")) {
        // Reuses the module's snippet-library product when one with the derived id exists and
        // creates it otherwise, so repeated runs add to the same library.
        val tocLibrary = helpModule.getProductById(helpModule.name.getSnippetLibraryName())
                         ?: helpModule.createSnippetLibrary()
        dialogData.addExistingLibsToModule(helpModule, tocLibrary)
      }
    }

    private fun getDialogData(helpSolution: HelpSolution, helpModule: String, map: Map<String, List<VirtualFile>>): AddExistingLibrariesDialog.Data? {
      val dialog = AddExistingLibrariesDialog(helpSolution.root, helpModule, map)
      // Cancelling yields null, and createLibrariesFromDialog then changes nothing.
      return if (dialog.showAndGet()) dialog.getData() else null
    }
  }
}
