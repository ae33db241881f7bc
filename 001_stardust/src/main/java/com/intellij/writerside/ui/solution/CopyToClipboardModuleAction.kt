/*
 * Supplies the value and the menu text for an inherited copy action from the selected module node,
 * using extractor. With no module node selected, extractValueToCopy returns null, and
 * computeActionText then returns null as well, so no text is built.
 */
package com.intellij.writerside.ui.solution

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import stardust.actions.CopySpecialAction

class CopyToClipboardModuleAction(
  private val actionText: (String) -> String,
  private val extractor: (ModuleNode) -> String?,
  hideWhenDisabled: Boolean,
) : CopySpecialAction("", hideWhenDisabled) {

  override fun computeActionText(event: AnActionEvent): String? {
    val value = extractValueToCopy(event) ?: return null
    return actionText(value)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun extractValueToCopy(event: AnActionEvent): String? {
    val node = event.selectedModuleNode() ?: return null
    return extractor(node)
  }

}
