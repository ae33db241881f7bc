/*
 * Deletes solution tree elements through the delete provider found in the event's data. update
 * hides or disables the action when the tree action is unavailable for the forCurrentProduct
 * setting or there is no provider. Otherwise it shows the action, enabled only if the provider can
 * delete in that data context.
 */
package com.intellij.writerside.ui.solution

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class DeleteUsingDeleteProviderAction(
  text: String,
  private val forCurrentProduct: Boolean,
) : DumbAwareAction(text) {

  override fun update(e: AnActionEvent) {
    val actionAvailable = e.isSolutionTreeActionAvailable(forCurrentProduct)
    val (dataContext, deleteProvider) = e.solutionTreeDeleteElementProvider()
    if (!actionAvailable || deleteProvider == null) {
      e.setEnabledAndChangeVisibilityIfNotInWindowTitle(false)
      return
    }

    e.presentation.isVisible = true
    e.presentation.isEnabled = deleteProvider.canDeleteElement(dataContext)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val (dataContext, deleteProvider) = e.solutionTreeDeleteElementProvider()
    // The provider is read again from this event; if it is null, the call does nothing.
    deleteProvider?.deleteElement(dataContext)
  }

}
