/*
 * Opens the IDE's new-project action with the data context of the focused component, logging the
 * click only once that context resolves.
 */
package com.intellij.writerside.onboarding

import com.intellij.ide.DataManager
import com.intellij.writerside.analytics.OnboardingUsageCollector

internal class CreateProject : OnboardingAction() {
  override fun perform() {
    DataManager.getInstance().dataContextFromFocusAsync.onSuccess { context ->
      OnboardingUsageCollector.logNewProjectClick()
      newProjectAction.actionPerformed(context.createAnActionEvent())
    }
  }
}
