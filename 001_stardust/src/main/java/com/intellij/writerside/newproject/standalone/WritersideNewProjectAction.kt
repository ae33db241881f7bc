/*
 * Opens the New Project dialog from an action through an anonymous AbstractNewProjectDialog
 * subclass, while update defers to the welcome screen helper for the icon.
 */
package com.intellij.writerside.newproject.standalone

import com.intellij.ide.util.projectWizard.AbstractNewProjectDialog
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.wm.impl.welcomeScreen.NewWelcomeScreen

/**
 * Opens a New Project dialog whose root step is [WritersideNewProjectStep].
 */
public class WritersideNewProjectAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    // A new dialog is created and shown each time the action runs.
    object : AbstractNewProjectDialog() {
      override fun createRootStep(): DefaultActionGroup = WritersideNewProjectStep()
    }.show()
  }

  override fun update(e: AnActionEvent) = NewWelcomeScreen.updateNewProjectIconIfWelcomeScreen(e)

  /**
   * BGT means update is called off the event dispatch thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
