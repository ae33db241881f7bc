/*
 * A context action that logs the menu opening, shows the API generation dialog and, when the
 * dialog returns data, generates topics under the selected TOC element, nested or not according to
 * the constructor flag.
 */
package com.intellij.writerside.ui.apidoc.generation

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.writerside.analytics.ApiGenerateDocActionUsageCollector
import stardust.ui.views.dom.tree.actions.theOnlySelectedToc
import stardust.util.StardustBundle

class GenerateApiDocTopicsAction(val isNested: Boolean) :
  AnAction(StardustBundle.message("ApiDocGeneratorAction.title")) {
  /**
   * Action updates run on a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(anActionEvent: AnActionEvent) {
    ApiGenerateDocActionUsageCollector.logMenuOpened(ApiGenerateDocActionUsageCollector.ApiDocGenerationType.TOPIC)

    // The menu opening is logged before this check, so it is counted even without a project.
    val project = anActionEvent.project ?: return

    // Cancelling the dialog yields null and ends the action.
    with(ApiGenerationDialog(project).showAndGetData() ?: return) {
      generateTopics(anActionEvent.theOnlySelectedToc(), isNested, project)
    }
  }
}
