/*
 * Opens the import wizard built by importMdFilesToInstance for the help product shown in the
 * topics panel, and immediately runs the wizard's OK action. The result is nested under the single
 * selected TOC only when the action was created with createNested.
 */
package com.intellij.writerside.ui.views.dom.tree.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.util.NlsActions
import com.intellij.writerside.toolwindow.WrsTopicsPanel
import com.intellij.writerside.ui.SimpleWizard.Companion.importMdFilesToInstance
import stardust.project.HelpSolution
import stardust.ui.views.dom.tree.actions.theOnlySelectedToc

class ImportMdFilesAction(private val createNested: Boolean, @NlsActions.ActionText text: String) :
  AnAction(text) {
  override fun actionPerformed(e: AnActionEvent) {
    // Does nothing when the event has no string product id, no project, or no product matching
    // that id.
    val panelProductId = e.getData(WrsTopicsPanel.PANEL_PRODUCT_ID) as? String ?: return
    val project = e.project ?: return
    val product = HelpSolution.getInstance(project).getProductById(panelProductId) ?: return
    // When createNested is false, nestedToToc stays null even if a TOC is selected.
    val nestedToToc = if (createNested) e.theOnlySelectedToc() else null
    importMdFilesToInstance(product, nestedToToc).showAndDoOkAction()
  }
}
