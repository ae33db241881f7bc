/*
 * Opens a dialog to edit the title of the single selected TOC element and applies the result once
 * the user confirms. update enables the action only for a selection whose lone element has a topic
 * value, and actionPerformed resolves the parent product's id before showing the dialog.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import stardust.ui.changes.EditTitleDialog
import stardust.util.StardustBundle

/**
 * Action that edits the title of the selected TOC element.
 */
class EditTitleAction : AnAction(
  StardustBundle.message("ui.element.edit.title", ""),
  StardustBundle.message("ui.edit.title.of.selected.toc.element"),
  null,
) {

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.selectedTocElements().isNotEmpty() &&
      e.theOnlySelectedToc()?.topic?.value != null
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(anActionEvent: AnActionEvent) {
    val selectedElement = anActionEvent.theOnlySelectedToc() ?: return
    val productId = selectedElement.parentProduct.id.stringValue ?: return

    val popup = EditTitleDialog.getInstance(selectedElement, productId)
    // Cancelling the dialog leaves the element unchanged.
    if (!popup.showAndGet()) return

    val v = popup.getData()
    assert(v.isValid)
    v.applyToElement(selectedElement)
  }
}
