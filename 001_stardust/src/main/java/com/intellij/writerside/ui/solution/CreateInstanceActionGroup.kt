/*
 * Groups the three instance creation actions under one popup menu entry, each bound to the same
 * solution tree.
 */
package com.intellij.writerside.ui.solution

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import stardust.util.StardustBundle

class CreateInstanceActionGroup(tree: SolutionTree) :
  ActionGroup(StardustBundle.message("SolutionTreeActions.CreateInstanceActionGroup.name"), true) {

  /**
   * Built once per group, so getChildren returns the same action objects for every event, and for
   * a null event too.
   */
  val actions: Array<AnAction> = arrayOf(
    CreateNewInstanceAction(tree),
    CreateNewInstanceFromMdFilesAction(tree),
    GenerateApiDocsInstance(tree),
  )

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = actions
}
