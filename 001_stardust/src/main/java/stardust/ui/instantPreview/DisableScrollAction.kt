/*
 * Toggle bound directly to the application-wide enableScroll setting, where selected means
 * automatic preview scrolling is on.
 */
package stardust.ui.instantPreview

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.writerside.settings.WritersideSettings
import stardust.util.StardustBundle

class DisableScrollAction : ToggleAction(StardustBundle.message("action.auto.scroll.text")) {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun isSelected(event: AnActionEvent) = WritersideSettings.getInstance().enableScroll

  /**
   * Keeps no local state; each toggle writes the setting, so isSelected always reads it back.
   */
  override fun setSelected(event: AnActionEvent, state: Boolean) {
    WritersideSettings.getInstance().enableScroll = state
  }
}
