/*
 * Creates a snippet library for a help module from user input. The action takes the solution and
 * the panel's module name from the event, and createLibrariesFromDialog resolves the module and
 * collects dialog data. createLibrary then applies that data inside a single write command. In
 * unit test mode the dialog is skipped and fixed data is used. Inside the command, the module's
 * snippet-library product is found or created, the topic file is created, and its file name is
 * added to that product and set as its start page.
 */
package com.intellij.writerside.toolwindow.sniplibs

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.writerside.toolwindow.WrsTopicsPanel
import com.intellij.writerside.toolwindow.getSnippetLibraryName
import com.intellij.writerside.utils.writeCommandAction
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile
import stardust.ui.views.dom.tree.actions.createSnippetLibrary
import stardust.util.StardustBundle

class NewLibraryAction : AnAction(StardustBundle.message("actions.new-library.text"), null, null) {

  override fun actionPerformed(e: AnActionEvent) {
    // Returning here when there is no project is what keeps the `!!` on the next line from
    // failing.
    e.project ?: return
    val solution = HelpSolution.getInstance(e.project!!) ?: return
    // The module name comes from the topics panel's data context, so the action does nothing
    // outside that panel.
    val panelModuleName = e.getData(WrsTopicsPanel.PANEL_MODULE_ID) ?: return
    createLibrariesFromDialog(solution, panelModuleName)
  }

  companion object {

    fun createLibrariesFromDialog(solution: HelpSolution, moduleName: String) {
      val module = solution.getHelpModuleByName(moduleName) ?: return

      val result = getDialogData(module)

      result?.createLibrary(solution, module)
    }

    internal fun NewLibraryDialog.Data.createLibrary(
      solution: HelpSolution,
      module: HelpModule,
    ) {
      writeCommandAction(solution, StardustBundle.message("actions.new-library.command")) {
        // The product id is derived from the module name, so an existing snippet-library product
        // is reused and a new one is created only when the lookup returns null.
        val toc: ProductProfile = module.getProductById(module.name.getSnippetLibraryName())
                                  ?: module.createSnippetLibrary()

        // If no file was created, the command ends before the file name is added to the product.
        createSnippetLibraryForModule(module) ?: return@writeCommandAction
        toc.addChild(filename)
        toc.setStartPage(filename)
      }
    }

    private fun getDialogData(module: HelpModule): NewLibraryDialog.Data? {
      if (ApplicationManager.getApplication().isUnitTestMode) {
        return NewLibraryDialog.Data("default_snippet_lib.topic", "default_snippet_lib", "default snippet library title")
      }
      // A cancelled dialog yields null, and createLibrariesFromDialog then does nothing.
      return NewLibraryDialog(module).takeIf { it.showAndGet() }?.data
    }
  }
}
