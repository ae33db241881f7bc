/*
 * Toolbar action that toggles pinning of the preview panel found through PreviewPanelAction.
 * update shows pin or unpin text and icons based on the panel's isPinned state, and
 * actionPerformed either unpins or pins the current article. The shared instance is fetched from
 * ActionManager by its id.
 */
package stardust.ui.instantPreview

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent

import stardust.util.StardustBundle

class PinPreviewAction : PreviewPanelAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    // update reads panel state and sets presentation, so it is run on the UI thread.
    return ActionUpdateThread.EDT
  }

  override fun update(e: AnActionEvent) {
    val instantPreview = getPreviewPanel(e)
    // With no preview panel in the event, the action is just disabled and its text and icon stay
    // unchanged.
    if (instantPreview == null) {
      e.presentation.isEnabled = false
    }
    else {
      with(e.presentation) {
        isEnabled = this@PinPreviewAction.isEnabled()
        if (instantPreview.isPinned) {
          text = StardustBundle.message("PinPreviewAction.toggle-text.unpin")
          description = StardustBundle.message("PinPreviewAction.toggle-description.unpin")
          icon = AllIcons.General.PinSelected
          selectedIcon = AllIcons.General.PinSelectedHovered
        }
        else {
          text = StardustBundle.message("PinPreviewAction.toggle-text.pin")
          description = StardustBundle.message("PinPreviewAction.toggle-description.pin")
          icon = AllIcons.General.Pin
          selectedIcon = AllIcons.General.PinHovered
        }
      }
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Does nothing when no panel is found or the base class reports the action disabled.
    getPreviewPanel(e)?.takeIf { isEnabled() }?.let {
      if (it.isPinned) {
        it.unpin()
      }
      else {
        it.pinCurrentArticle()
      }
    }
  }

  companion object {
    @JvmField
    val ACTION_ID: String = "Writerside.Preview.TogglePin"

    /**
     * Throws when the id is unregistered or is registered to a different action class.
     */
    @JvmStatic
    fun getManagedInstance(): PinPreviewAction {
      return ActionManager.getInstance().getAction(ACTION_ID) as PinPreviewAction
    }
  }
}
