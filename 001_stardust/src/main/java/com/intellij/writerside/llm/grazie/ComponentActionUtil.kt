/*
 * Runs an action for a Swing component outside normal toolbar dispatch. The event uses the data
 * context of the component's toolbar. The action runs only when its last update and dumb-mode
 * check pass and the component is enabled. Mouse clicks are then logged as toolbar statistics, and
 * the toolbar refreshes.
 */
package com.intellij.writerside.llm.grazie

import com.intellij.internal.statistic.collectors.fus.ui.persistence.ToolbarClicksCollector
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil

import java.awt.AWTEvent
import java.awt.event.InputEvent
import java.awt.event.MouseEvent

import javax.swing.JComponent

object ComponentActionUtil {
  fun performComponentAction(component: JComponent, action: AnAction, event: AWTEvent?, place: String) {
    val dataContext = ActionToolbar.getDataContextFor(component)
    val actionEvent = AnActionEvent.createFromAnAction(action, event as? InputEvent, place, dataContext)
    // When the component is disabled or the update fails, the click statistics and the toolbar
    // refresh are skipped as well.
    if (ActionUtil.lastUpdateAndCheckDumb(action, actionEvent, false) && component.isEnabled) {
      ActionUtil.performDumbAwareWithCallbacks(action, actionEvent) { action.actionPerformed(actionEvent) }

      if (actionEvent.inputEvent is MouseEvent) {
        ToolbarClicksCollector.record(action, place, actionEvent.inputEvent as MouseEvent, actionEvent.dataContext)
      }
      
      val toolbar = ActionToolbar.findToolbarBy(component)
      toolbar?.updateActionsImmediately()
    }
  }
}
