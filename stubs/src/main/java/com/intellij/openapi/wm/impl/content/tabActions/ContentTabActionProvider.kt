// Stand-in for the host platform's ContentTabActionProvider: an extension that gives the buttons of a tool window tab.
package com.intellij.openapi.wm.impl.content.tabActions

import com.intellij.ui.content.Content

interface ContentTabActionProvider {
  fun createTabActions(content: Content): List<ContentTabAction>
}
