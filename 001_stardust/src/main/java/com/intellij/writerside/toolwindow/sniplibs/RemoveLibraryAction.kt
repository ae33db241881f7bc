/*
 * Removes the selected TOC element by delegating to the delete provider found in the event's data
 * context. update enables the action only when there is a project, a non-empty TOC selection, and
 * a provider that reports it can delete. actionPerformed logs an error when the provider is
 * missing instead of failing.
 */
package com.intellij.writerside.toolwindow.sniplibs

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.diagnostic.thisLogger
import stardust.ui.views.dom.tree.actions.selectedTocElements
import stardust.util.StardustBundle

class RemoveLibraryAction : AnAction(StardustBundle.messagePointer("actions.remove.library.text")) {

  override fun update(e: AnActionEvent) {
    // The action stays visible but is disabled when deletion is not possible.
    e.presentation.isEnabled = canDeleteTocElement(e)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val deleteProvider = e.dataContext.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER)
    if (deleteProvider == null) {
      thisLogger().error { "RemoveLibraryAction: Delete provider not found." }
    }
    else {
      deleteProvider.deleteElement(e.dataContext)
    }
  }

  /**
   * update runs on a background thread, so canDeleteTocElement is evaluated there.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  private fun canDeleteTocElement(e: AnActionEvent): Boolean {
    if (e.project == null) return false
    if (e.selectedTocElements().isEmpty()) return false

    // The provider's own check decides the final answer once the project and selection checks
    // pass.
    val deleteProvider = e.dataContext.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER) ?: return false
    return deleteProvider.canDeleteElement(e.dataContext)
  }
}
