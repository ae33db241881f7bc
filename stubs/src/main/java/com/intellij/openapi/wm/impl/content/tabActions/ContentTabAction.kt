// Stand-in for the host platform's ContentTabAction: a small icon button shown on a tool window tab.
package com.intellij.openapi.wm.impl.content.tabActions

import com.intellij.openapi.ui.popup.ActiveIcon

abstract class ContentTabAction(val icon: ActiveIcon) {
  abstract val available: Boolean
  abstract val afterText: Boolean

  abstract fun runAction()
}
