/*
 * Gear-menu group holding only the auto-scroll toggle, with a new instance created each time its
 * children are requested.
 */
package stardust.ui.instantPreview

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent

class InstantPreviewAdditionalGearActionsGroup : ActionGroup() {
  override fun getChildren(event: AnActionEvent?): Array<DisableScrollAction> = arrayOf(
   DisableScrollAction()
  )
}
