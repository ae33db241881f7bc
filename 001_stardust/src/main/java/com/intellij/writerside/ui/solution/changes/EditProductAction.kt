/*
 * Opens the edit-instance dialog for the product selected in the solution tree, filled with data
 * built from that product. The forCurrentProduct flag only affects whether update makes the action
 * available. If no product or help solution is found, nothing happens.
 */
package com.intellij.writerside.ui.solution.changes

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.writerside.ui.solution.isSolutionTreeActionAvailable
import com.intellij.writerside.ui.solution.selectedToc
import com.intellij.writerside.ui.solution.setEnabledAndChangeVisibilityIfNotInWindowTitle

import stardust.util.StardustBundle

class EditProductAction(private val forCurrentProduct: Boolean) : DumbAwareAction(StardustBundle.message("ui.edit")) {

  override fun update(e: AnActionEvent) {
    e.setEnabledAndChangeVisibilityIfNotInWindowTitle(e.isSolutionTreeActionAvailable(forCurrentProduct))
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val product = e.selectedToc() ?: return
    val solution = product.helpSolution ?: return
    ConfigureInstanceDialog.forEditInstance(InstanceData.createFromProduct(product), solution).apply {
      // showAndGet blocks until the modal dialog closes and returns true only when it is
      // confirmed. Only then is the dialog's data checked and applied back to the product.
      if (showAndGet()) {
        val it = this.data
        assert(it.isValid())
        it.applyToProduct(product, true)
      }
    }
  }
}
