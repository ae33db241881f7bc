/*
 * Menu action that resets the stored EULA acceptance through EAPLicensing, shown only when the IDE
 * runs in internal mode.
 */
package stardust.actions.menu

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.writerside.eula.EAPLicensing

internal class _ResetEulaAction : AnAction() {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = ApplicationManager.getApplication().isInternal
  }

  /**
   * Background thread suffices: update reads only an application flag.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT
  override fun actionPerformed(e: AnActionEvent) = EAPLicensing.resetEula()
}
