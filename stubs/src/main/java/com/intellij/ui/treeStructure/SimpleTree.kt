// Stand-in for the host platform's SimpleTree: a tree of SimpleNodes that opens a node on double click or Enter and shows a popup menu.
package com.intellij.ui.treeStructure

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.ui.PopupHandler
import com.intellij.util.ui.tree.TreeUtil
import java.awt.event.InputEvent
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.tree.TreePath

/**
 * A double click or Enter passes the SimpleNode that is the path's last user object to
 * handleDoubleClickOrEnter; a path without one does nothing.
 */
open class SimpleTree : Tree() {
  init {
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (e.clickCount == 2) open(getPathForLocation(e.x, e.y), e)
      }
    })
    addKeyListener(object : KeyAdapter() {
      override fun keyPressed(e: KeyEvent) {
        if (e.keyCode == KeyEvent.VK_ENTER) open(selectionPath, e)
      }
    })
  }

  private fun open(path: TreePath?, event: InputEvent) {
    getNodeFor(path)?.handleDoubleClickOrEnter(this, event)
  }

  fun getNodeFor(path: TreePath?): SimpleNode? = if (path == null) null else TreeUtil.getLastUserObject(SimpleNode::class.java, path)

  val selectedNode: SimpleNode?
    get() = getNodeFor(selectionPath)

  fun setPopupGroup(actionGroup: ActionGroup, popupPlace: String) {
    PopupHandler.installPopupMenu(this, actionGroup, popupPlace)
  }
}
