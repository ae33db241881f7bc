/*
 * Supplies the value and the menu text for an inherited copy action, both read from the solution
 * tree selection or from the project's current product. computeActionText runs extractValueToCopy
 * and wraps only a non-null value with actionText, so a null value gives null text. With
 * forCurrentProduct false, only the node from selectedTocNode is used.
 */
package com.intellij.writerside.ui.solution

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import stardust.actions.CopySpecialAction
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile

class CopyToClipboardAction(
  private val actionText: (String) -> String,
  private val extractor: (InstanceNode, ProductProfile) -> String?,
  private val extractorFromProductProfile: (ProductProfile) -> String?,
  hideWhenDisabled: Boolean,
  private val forCurrentProduct: Boolean,
) : CopySpecialAction("", hideWhenDisabled) {

  override fun computeActionText(event: AnActionEvent): String? {
    val value = extractValueToCopy(event) ?: return null
    return actionText(value)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun extractValueToCopy(event: AnActionEvent): String? {
    if (!forCurrentProduct) {
      val node = event.selectedTocNode() ?: return null
      return extractor(node, node.findInstance() ?: return null)
    }
    // A selected product tree node wins; if it has no matching instance, the method returns null
    // here and never falls back to the current product.
    event.selectedSolutionProductTreeNode()?.let { node ->
      return extractor(node, node.findInstance() ?: return null)
    }
    // Reached only with no product tree node selected; a null project or current product gives
    // null.
    val currentProduct = event.project?.let { HelpSolution.getInstance(it).currentProduct } ?: return null
    return extractorFromProductProfile(currentProduct)
  }

}
