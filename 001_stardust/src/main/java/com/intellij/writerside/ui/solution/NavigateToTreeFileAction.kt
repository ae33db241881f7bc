/*
 * Action that opens the tree file behind the selected TOC node. Update enables it only when such a
 * node is selected and puts the file name in its text, and actionPerformed navigates to that
 * node's instance when it can.
 */
package com.intellij.writerside.ui.solution

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import stardust.util.StardustBundle

internal class NavigateToTreeFileAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    val tocNode = e.selectedTocNode()
    e.setEnabledAndChangeVisibilityIfNotInWindowTitle(tocNode != null)
    // An id such as docs gives docs.tree in the action text.
    val treeFile = tocNode?.data?.id?.let { "$it.tree" }
    if (treeFile != null) {
      e.presentation.text = StardustBundle.message("solutionTree.action.open.toc.file.text", treeFile)
    }
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    e.selectedTocNode()?.findInstance()?.let {
      if (it.canNavigate()) {
        it.navigate(true)
      }
    }
  }
}
