/*
 * Clipboard action that copies the path of the file that contains the target article and shows
 * that path in its text. Text and value share extractValueToCopy, which yields null when there is
 * no target article or the article has no containing file.
 */
package stardust.ui.tocTree

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import stardust.actions.CopySpecialAction
import stardust.util.StardustBundle

internal class CopyTopicFilePathAction : CopySpecialAction(StardustBundle.message("ui.copy.filepath.to.clipboard"), false) {

  override fun computeActionText(event: AnActionEvent): String? {
    val value = extractValueToCopy(event) ?: return null

    return StardustBundle.message("ui.copy.filepath.to.clipboard",value)
  }

  override fun extractValueToCopy(event: AnActionEvent): String? {
    val article = event.targetArticle() ?: return null

    val md = article.containerFile ?: return null

    return md.path
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
