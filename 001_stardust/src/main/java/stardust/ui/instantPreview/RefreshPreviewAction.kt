/*
 * Toolbar action that reloads the instant preview browser, and is enabled only while the project
 * has a preview panel.
 */
package stardust.ui.instantPreview

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import stardust.project.HelpSolution

class RefreshPreviewAction : PreviewPanelAction() {
    override fun getActionUpdateThread(): ActionUpdateThread {
        // Update runs on the event dispatch thread.
        return ActionUpdateThread.EDT
    }

    override fun update(e: AnActionEvent) {
        // With no project there is no panel, so the action shows as disabled.
        val previewPanel = e.project?.let { HelpSolution.getInstance(it).findInstantPreviewPanel() }

        e.presentation.text = "Refresh"
        e.presentation.isEnabled = previewPanel != null
        e.presentation.icon = AllIcons.Actions.Refresh
    }

    override fun actionPerformed(e: AnActionEvent) {
        // If no panel is found when the action fires, it does nothing.
        val previewPanel = getPreviewPanel(e) ?: return
        previewPanel.refreshBrowser()
    }

    companion object {
        private const val ACTION_ID = "Writerside.Preview.Refresh"

        @JvmStatic
        fun getManagedInstance(): RefreshPreviewAction {
            // Throws if nothing is registered under ACTION_ID or the registered action has another
            // type.
            return ActionManager.getInstance().getAction(ACTION_ID) as RefreshPreviewAction
        }
    }
}
