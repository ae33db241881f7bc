/*
 * Builds the wizard from SimpleWizard.createInstanceFromMdFiles for this tree and shows it. Unlike
 * its sibling actions it extends plain AnAction, so it is not dumb-aware.
 */
package com.intellij.writerside.ui.solution

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.writerside.ui.SimpleWizard
import stardust.util.StardustBundle

class CreateNewInstanceFromMdFilesAction(
  private val tree: SolutionTree,
) : AnAction(StardustBundle.message("ui.add.to.this.project.from.existing.sources")) {

  override fun actionPerformed(e: AnActionEvent) {
    SimpleWizard.createInstanceFromMdFiles(tree).showAndDoOkAction()
  }

}
