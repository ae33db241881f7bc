/*
 * Handles the onboarding request to add a documentation instance. It logs the click, activates the
 * Writerside tool window, then creates a new TOC there and reloads the onboarding page at its
 * add-topics step.
 */
package com.intellij.writerside.onboarding

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl
import com.intellij.writerside.analytics.OnboardingUsageCollector

import stardust.project.HelpSolution

@Suppress("UnstableApiUsage")
internal class CreateInstance(private val project: Project?) : OnboardingAction() {
  override fun perform() {
    val currentProject = project ?: return
    OnboardingUsageCollector.logNewInstanceClick(currentProject)
    // Only the implementation class offers activateToolWindow with a callback, so any other
    // manager ends the action right after logging.
    val manager = ToolWindowManager.getInstance(currentProject) as? ToolWindowManagerImpl ?: return
    manager.activateToolWindow(
      "Writerside",
      {
        // Runs as the activation callback, after the click has already been logged.
        HelpSolution.getInstance(currentProject).mainToolWindowManager.createNewToc(false)
        ShowWelcomeAction.reloadOnboardingIfOpened(currentProject, ShowWelcomeAction.TargetPage.ADD_TOPICS_PAGE)
      },
      true,
      null
    )
  }
}
