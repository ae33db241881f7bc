/*
 * Clipboard action that copies the topic value of the single selected TOC element and shows it in
 * its text. The text comes from extractValueToCopy, so it is null when there is no single
 * selection, no topic, or a null topic value.
 */
package stardust.ui.tocTree

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import stardust.actions.CopySpecialAction
import stardust.ui.views.dom.tree.actions.theOnlySelectedToc
import stardust.util.StardustBundle

internal class CopyTopicFileNameAction : CopySpecialAction(StardustBundle.message("ui.copy.filename.to.clipboard.disabled.text"), false) {

  override fun computeActionText(event: AnActionEvent): String? {
    val value = extractValueToCopy(event) ?: return null

    return StardustBundle.message("ui.copy.filename.to.clipboard",value)
  }

  override fun extractValueToCopy(event: AnActionEvent): String? {
    val topic = event.theOnlySelectedToc()?.topic ?: return null

    // Unlike the id action, a blank topic value is returned as is.
    val fileName = topic.stringValue

    return fileName
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
