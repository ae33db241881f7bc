/*
 * Tree visitor that walks down to one target path by matching the node at each level in turn.
 */
package com.intellij.writerside.ui.solution

import com.intellij.ui.tree.TreeVisitor
import com.intellij.util.containers.ContainerUtil
import javax.swing.tree.TreePath

internal class PathSelectionVisitor(path: TreePath) : TreeVisitor {
  private val myPath = ContainerUtil.newLinkedList(*path.path)

  override fun visit(path: TreePath): TreeVisitor.Action {
    val lastNode = path.lastPathComponent
    // A match consumes one path element, and the walk stops once all are consumed. Any node that
    // doesn't match has its subtree skipped.
    return if (lastNode == myPath.peek()) {
      myPath.poll()
      if (myPath.isEmpty()) {
        TreeVisitor.Action.INTERRUPT
      } else TreeVisitor.Action.CONTINUE
    } else TreeVisitor.Action.SKIP_CHILDREN
  }
}
