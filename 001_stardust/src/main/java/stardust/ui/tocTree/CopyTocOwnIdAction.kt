/*
 * Clipboard action that copies the id of the single selected TOC element and names that id in its
 * text. computeActionText reuses extractValueToCopy, so the text is null when no single TOC is
 * selected or the id is null or blank, such as "  ".
 */
package stardust.ui.tocTree

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import stardust.actions.CopySpecialAction
import stardust.ui.views.dom.tree.actions.theOnlySelectedToc
import stardust.util.StardustBundle

internal class CopyTocOwnIdAction : CopySpecialAction(StardustBundle.message("ui.copy.toc.element.id.to.clipboard.disabled.text"), false) {

  override fun computeActionText(event: AnActionEvent): String? {
    val value = extractValueToCopy(event) ?: return null

    return StardustBundle.message("ui.copy.toc.element.id.to.clipboard",value)
  }

  override fun extractValueToCopy(event: AnActionEvent): String?  {
    val toc = event.theOnlySelectedToc() ?: return null

    val id = toc.id.stringValue?.takeIf { it.isNotBlank() }

    return id
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
