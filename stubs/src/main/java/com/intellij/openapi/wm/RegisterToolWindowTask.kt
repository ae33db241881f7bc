// Stand-in for the host platform's RegisterToolWindowTask: what a tool window registered from code is made of.
package com.intellij.openapi.wm

import javax.swing.Icon

data class RegisterToolWindowTask(
  val id: String,
  val anchor: ToolWindowAnchor = ToolWindowAnchor.LEFT,
  val canCloseContent: Boolean = true,
  val icon: Icon? = null,
  val contentFactory: ToolWindowFactory? = null,
  val stripeTitle: String? = null,
)
