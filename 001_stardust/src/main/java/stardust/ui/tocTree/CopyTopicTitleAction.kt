/*
 * Clipboard action that copies the target article's title from getTitle(null) and shows that title
 * in its text. computeActionText builds its label from the same extraction, so it returns null
 * when there is no target article or the title is null.
 */
package stardust.ui.tocTree

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import stardust.actions.CopySpecialAction
import stardust.util.StardustBundle

internal class CopyTopicTitleAction : CopySpecialAction(StardustBundle.message("ui.copy.topic.title.to.clipboard.disabled.text"), false) {

  override fun computeActionText(event: AnActionEvent): String? {
    val value = extractValueToCopy(event) ?: return null

    return StardustBundle.message("ui.copy.topic.title.to.clipboard",value)
  }

  override fun extractValueToCopy(event: AnActionEvent): String? {
    val article = event.targetArticle() ?: return null

    return article.getTitle(null)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
