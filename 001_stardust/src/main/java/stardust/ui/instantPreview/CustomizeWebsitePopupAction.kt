/*
 * Popup action group whose single child is the registered customize-website action, shown under a
 * brush icon with a localized text. The popup flag and text are set once on the template
 * presentation at construction, while the icon is assigned on each update.
 */
package stardust.ui.instantPreview

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.writerside.ui.solution.changes.CustomizeWebsiteAction
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle

class CustomizeWebsitePopupAction : ActionGroup() {
  init {
    isPopup = true
    templatePresentation.text = StardustBundle.message("CustomizeWebsitePopupAction.tooltip")
  }

  companion object {
    const val ACTION_ID = "Writerside.Customize.Website.Popup"

    @JvmStatic
    val managedInstance: CustomizeWebsitePopupAction get() = ActionManager.getInstance().getAction(ACTION_ID) as CustomizeWebsitePopupAction
  }

  override fun update(e: AnActionEvent) {
    // Writes to the event's presentation, creating a new brush icon on every update.
    e.presentation.icon = StardustIcons.Brush()
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun getChildren(e: AnActionEvent?): Array<AnAction> =
    arrayOf(CustomizeWebsiteAction.getManagedInstance())
}
