// Stand-in for the host platform's ToolWindowBalloonShowOptions: a balloon message over a tool window button.
package com.intellij.openapi.wm

import com.intellij.openapi.ui.MessageType
import javax.swing.Icon
import javax.swing.event.HyperlinkListener

data class ToolWindowBalloonShowOptions(
  val toolWindowId: String,
  val type: MessageType,
  val htmlBody: String,
  val icon: Icon? = null,
  val listener: HyperlinkListener? = null,
)
