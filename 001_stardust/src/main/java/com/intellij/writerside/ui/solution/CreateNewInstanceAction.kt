/*
 * Starts interactive instance creation on the solution tree with the flag false, the counterpart
 * of CreateLibraryAction, and as a DumbAwareAction stays usable during indexing.
 */
package com.intellij.writerside.ui.solution

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import stardust.util.StardustBundle

class CreateNewInstanceAction(
  private val tree: SolutionTree,
) : DumbAwareAction(StardustBundle.message("SolutionTreeActions.CreateNewInstanceAction.name")) {

  override fun actionPerformed(e: AnActionEvent) {
    tree.createWrsInstanceInteractive(false)
  }

}
