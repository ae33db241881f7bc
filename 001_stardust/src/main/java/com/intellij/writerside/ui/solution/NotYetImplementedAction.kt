/*
 * Action that shows the given text but is disabled on every update, which runs on a background
 * thread. Calling actionPerformed anyway throws UnsupportedOperationException.
 */
package com.intellij.writerside.ui.solution

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class NotYetImplementedAction(text: String) : DumbAwareAction(text) {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = false
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    throw UnsupportedOperationException("Not yet implemented")
  }
}
