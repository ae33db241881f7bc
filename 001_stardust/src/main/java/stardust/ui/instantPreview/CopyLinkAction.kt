/*
 * Toolbar action that copies the URL loaded in the instant preview's embedded browser to the
 * system clipboard. Its enabled flag is set from outside through setLinkActionEnabled on the
 * registered instance reached via managedInstance, and update mirrors that flag into the
 * presentation.
 */
package stardust.ui.instantPreview

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

class CopyLinkAction : PreviewPanelAction() {
  companion object {
    const val ACTION_ID = "Writerside.Preview.Copy.Link"

    @JvmStatic
    val managedInstance: CopyLinkAction get() = ActionManager.getInstance().getAction(ACTION_ID) as CopyLinkAction
  }

  private fun instantPreviewPanel(e: AnActionEvent): InstantPreviewPanel? {
    return super.getPreviewPanel(e) as? InstantPreviewPanel
  }

  override fun actionPerformed(e: AnActionEvent) {
    if (!isEnabled) return
    // Does nothing when the panel is not an InstantPreviewPanel or the browser or its URL is
    // missing.
    instantPreviewPanel(e)?.browser?.cefBrowser?.url?.let {
      val selection = StringSelection(it)
      Toolkit.getDefaultToolkit().systemClipboard.setContents(selection, null)
    }
  }

  override fun update(e: AnActionEvent) {
    e.presentation.run {
      isEnabled = this@CopyLinkAction.isEnabled
      icon = AllIcons.CodeWithMe.CwmInvite
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  fun setLinkActionEnabled(enabled: Boolean) {
    isEnabled = enabled
  }
}
