/*
 * Gives actions that copy a computed string to the clipboard a shared base. Subclasses supply the
 * label and the value. update shows or enables the action only when the label is non-blank.
 * actionPerformed places the value on the clipboard and reports it on the project's status bar
 * when a project is present.
 */
package stardust.actions

import com.intellij.ide.IdeBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.WindowManager
import com.intellij.util.text.nullize
import java.awt.datatransfer.StringSelection

abstract class CopySpecialAction(
  private val defaultText: String,
  private val hideWhenDisabled: Boolean = true
) : DumbAwareAction() {

  abstract fun computeActionText(event: AnActionEvent): String?

  abstract fun extractValueToCopy(event: AnActionEvent): String?

  override fun update(e: AnActionEvent) {
    // Whitespace-only text becomes null as well, so a subclass can disable the action by returning
    // either null or a blank string.
    val actionText = computeActionText(e).nullize(true)
    with(e.presentation) {
      if (hideWhenDisabled) {
        isEnabledAndVisible = actionText != null
      } else {
        isVisible = true
        isEnabled = actionText != null
      }
      // When there is no computed label, defaultText is shown; passing false means the label is
      // not parsed for mnemonics.
      setText(actionText ?: defaultText, false)
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    // A null value cancels the copy silently, with no clipboard change and no status message.
    val value = extractValueToCopy(e)
    if (value == null) {
      return
    }
    CopyPasteManager.getInstance().setContents(StringSelection(value))
    val statusBar = statusBar(e)
    statusBar?.setInfo(IdeBundle.message("message.path.to.fqn.has.been.copied", value))
  }

  private fun statusBar(e: AnActionEvent): StatusBar? {
    val project = e.project
    if (project == null) {
      return null
    }

    return WindowManager.getInstance().getStatusBar(project)
  }
}
