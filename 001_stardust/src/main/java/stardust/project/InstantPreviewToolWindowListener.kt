/*
 * Reacts to the preview tool window. When it is shown, it refreshes the instant preview panel with
 * the active article editor. When it is hidden after having been visible, it shows an info
 * balloon. A stored application-wide flag, set by clicking the balloon's link, suppresses these
 * balloons for good. wasVisible ties the two stateChanged branches together so one hide yields at
 * most one balloon.
 */
package stardust.project

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowBalloonShowOptions
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.openapi.wm.ex.ToolWindowManagerListener.ToolWindowManagerEventType
import stardust.util.EditorUtils
import stardust.util.StardustBundle
import javax.swing.event.HyperlinkEvent

class InstantPreviewToolWindowListener : ToolWindowManagerListener {
  private var wasVisible = false
  override fun toolWindowShown(toolWindow: ToolWindow) {
    if (toolWindow.id != "Writerside Preview") return
    // Returns early until the content manager exists, and when no help solution has been
    // instantiated, so getInstance is only reached for an existing solution.
    if (toolWindow.contentManagerIfCreated == null) return
    if (!HelpSolution.hasInstantiatedSolution(toolWindow.project)) return
    val help = HelpSolution.getInstance(toolWindow.project)
    val activeEditor = EditorUtils.getActiveArticleEditor(help) as? TextEditor
    activeEditor ?: return
    help.findInstantPreviewPanel()?.onActiveEditorChanged(activeEditor)
  }

  override fun stateChanged(toolWindowManager: ToolWindowManager, changeType: ToolWindowManagerEventType) {
    val previewToolWindow = toolWindowManager.getToolWindow("Writerside Preview") ?: return
    // Any event while the window is visible arms wasVisible. The balloon is considered only on a
    // later event that finds the window hidden.
    if (previewToolWindow.isVisible) {
      wasVisible = true
      return
    }

    if (wasVisible && !previewToolWindow.isVisible && shouldShowNotification(previewToolWindow, changeType)) {
      showPreviewNotification(toolWindowManager)
      // Cleared so further events while hidden repeat no balloon until the window has been visible
      // again. It is not cleared when shouldShowNotification refuses.
      wasVisible = false
    }
  }

  private fun showPreviewNotification(toolWindowManager: ToolWindowManager) {
    // Activating the balloon's hyperlink stores the closed-manually flag, which makes
    // shouldShowNotification false for every later hide.
    val balloonOptions = ToolWindowBalloonShowOptions(
      "Writerside Preview",
      MessageType.INFO,
      StardustBundle.message("instant.preview.notification"),
      listener = { event ->
        if (event.eventType == HyperlinkEvent.EventType.ACTIVATED)
          setPreviewClosedManually(true)
      }
    )
    toolWindowManager.notifyByBalloon(balloonOptions)
  }

  private fun shouldShowNotification(toolWindow: ToolWindow, changeType: ToolWindowManagerEventType): Boolean {
    return !toolWindow.isDisposed
           && changeType == ToolWindowManagerEventType.HideToolWindow
           && !wasPreviewClosedManually()
  }

  companion object {
    /**
     * Key of an application-level boolean property; when it was never set, getBoolean reads false.
     */
    private const val PREVIEW_CLOSED_MANUALLY = "writerside.preview.closed.manually"

    fun wasPreviewClosedManually(): Boolean {
      return PropertiesComponent.getInstance().getBoolean(PREVIEW_CLOSED_MANUALLY)
    }

    fun setPreviewClosedManually(value: Boolean) {
      PropertiesComponent.getInstance().setValue(PREVIEW_CLOSED_MANUALLY, value)
    }
  }

}
