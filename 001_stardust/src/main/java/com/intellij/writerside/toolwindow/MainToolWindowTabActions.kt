/*
 * Adds two chevron buttons to a tool window tab that hide or show the solution tree of the
 * MainToolWindowContent stored in the tab's Content user data. The two availability checks are
 * negations of each other, so exactly one button is offered at a time. Each button delegates
 * straight to the matching hide or show method.
 */
package com.intellij.writerside.toolwindow

import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.popup.ActiveIcon
import com.intellij.openapi.wm.impl.content.tabActions.ContentTabAction
import com.intellij.openapi.wm.impl.content.tabActions.ContentTabActionProvider
import com.intellij.ui.content.Content

internal class MainToolWindowTabActions : ContentTabActionProvider {
  override fun createTabActions(content: Content): List<ContentTabAction> {
    // Tabs without this user data get no actions at all.
    val mainToolWindowContent = content.getUserData(MainToolWindowContent.DATA_KEY_WHOLE_CONTENT) ?: return emptyList()
    return listOf(HideSolutionTreeAction(mainToolWindowContent), ShowSolutionTreeAction(mainToolWindowContent))
  }

  private class HideSolutionTreeAction(private val mainToolWindowContent: MainToolWindowContent) : ContentTabAction(chevronUp())
  {
    override val afterText = false
    /**
     * The getter is re-evaluated on each access, so availability follows the current tree state.
     */
    override val available get() = mainToolWindowContent.isSolutionTreeShown()
    override fun runAction() = mainToolWindowContent.hideSolutionTree()
  }

  private class ShowSolutionTreeAction(private val mainToolWindowContent: MainToolWindowContent) : ContentTabAction(chevronDown())
  {
    override val afterText = false
    override val available get() = !mainToolWindowContent.isSolutionTreeShown()
    override fun runAction() = mainToolWindowContent.showSolutionTree()
  }

  companion object {
    private fun chevronDown() = ActiveIcon(AllIcons.General.ChevronDown)
    private fun chevronUp() = ActiveIcon(AllIcons.General.ChevronUp)

    /**
     * Prefixes one space, e.g. "Docs" becomes " Docs".
     */
    fun padContentDisplayName(displayName: String) = " $displayName"
  }
}
