/*
 * Adds an empty group to the table of contents shown in the topics panel. actionPerformed defers
 * its work to the UI thread. It then finds the project, help solution, module and product from the
 * event data. A NewSectionDialog asks for the group name, and insertSectionToToc adds the group
 * next to the single selected TOC element, or inside it when isNested is set. createNewSection
 * exposes the same insertion without the dialog.
 */
package stardust.ui.views.dom.tree

import ai.grazie.annotation.TestOnly

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.writerside.toolwindow.WrsTopicsPanel

import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.items.trees.TocElement
import stardust.ui.icons.StardustIcons
import stardust.ui.views.dom.tree.actions.insertSectionToToc
import stardust.ui.views.dom.tree.actions.theOnlySelectedToc
import stardust.util.StardustBundle

class CreateSectionAction(private val isNested: Boolean = false,
                          private val createLibraryTree: Boolean = false
) : AnAction(StardustBundle.message("ui.new.empty.group"), "description", StardustIcons.wrapper) {
  companion object {
    @TestOnly
    fun createNewSection(product: ProductProfile, name: String, nextTo: TocElement?, isNested: Boolean) : TocElement = insertSectionToToc(product,name,nextTo,isNested)

    private fun createSectionUsingDialog(product : ProductProfile, nextTo : TocElement?, isNested: Boolean) {
      val dialog = NewSectionDialog()
      if (dialog.showAndGet()) {
        val name = dialog.getData()
        if (name != null) {
          // The insertion is queued to run after the dialog has closed, not run inline.
          ApplicationManager.getApplication().invokeLater{
            insertSectionToToc(product, name, nextTo, isNested)
          }
        }
      }
    }
  }

  override fun actionPerformed(anActionEvent: AnActionEvent) {
    ApplicationManager.getApplication().invokeLater {
      val project = anActionEvent.project ?: return@invokeLater
      val solution = HelpSolution.getInstance(project) ?: return@invokeLater
      val panelModule = anActionEvent.getData(WrsTopicsPanel.PANEL_MODULE_ID)
      val helpModule = solution.getHelpModuleByName(panelModule) ?: return@invokeLater
      val panelProductId = anActionEvent.getData(WrsTopicsPanel.PANEL_PRODUCT_ID) ?: return@invokeLater
      // If no product matches the id, the module's snippet library is found or created only when
      // createLibraryTree is true. Otherwise the action stops here.
      val product = solution.getProductById(panelProductId) ?: if(createLibraryTree) {
        helpModule.findOrCreateSnippetLibrary()
      } else return@invokeLater
      createSectionUsingDialog(product, anActionEvent.theOnlySelectedToc(),isNested)
    }
  }
}
