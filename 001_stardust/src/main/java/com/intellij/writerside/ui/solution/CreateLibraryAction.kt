/*
 * Starts interactive instance creation on the solution tree with the flag true, where
 * CreateNewInstanceAction passes false; it stays usable while indexing.
 */
package com.intellij.writerside.ui.solution

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import stardust.util.StardustBundle

class CreateLibraryAction(private val tree: SolutionTree) : DumbAwareAction(StardustBundle.message("SolutionTreeActions.CreateLibraryAction.name")) {

  override fun actionPerformed(e: AnActionEvent) {
    tree.createWrsInstanceInteractive(true)
  }

}
