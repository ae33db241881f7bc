/*
 * Logs that the API doc generation menu was opened for the instance type, then shows
 * ApiGenerationDialog for the tree's project. generateInstance runs with the tree and project only
 * when the dialog returns data, so a null result ends the action without creating anything.
 */
package com.intellij.writerside.ui.solution

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.writerside.analytics.ApiGenerateDocActionUsageCollector
import com.intellij.writerside.ui.apidoc.generation.ApiGenerationDialog
import com.intellij.writerside.ui.apidoc.generation.generateInstance
import stardust.util.StardustBundle

class GenerateApiDocsInstance(
  private val tree: SolutionTree,
) : DumbAwareAction(StardustBundle.message("ApiDocGeneratorAction.title")) {

  override fun actionPerformed(e: AnActionEvent) {
    ApiGenerateDocActionUsageCollector.logMenuOpened(ApiGenerateDocActionUsageCollector.ApiDocGenerationType.INSTANCE)
    val project = tree.solution.ideaProject
    ApiGenerationDialog(project).showAndGetData()?.let { data -> data.generateInstance(tree, project) }
  }

}
