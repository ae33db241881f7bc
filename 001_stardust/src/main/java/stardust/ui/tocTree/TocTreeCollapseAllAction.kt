/*
 * Toolbar action that collapses the expanded nodes of the tree the supplied accessor returns. The
 * icon is fixed at construction, depending on whether the new UI is enabled. The nested
 * RightAligned subclass marks it for right-aligned toolbar placement.
 */
package stardust.ui.tocTree

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.RightAlignedToolbarAction
import com.intellij.ui.NewUI
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle

open class TocTreeCollapseAllAction(
  private val treeAccess: () -> IStardustProductTree?
) : AnAction(
  StardustBundle.message("ui.collapse.all"),
  StardustBundle.message("ui.collapses.all.elements.in.tree.that.have.been.expanded"),
  when (NewUI.isEnabled()) {
    true -> AllIcons.Actions.Collapseall
    false -> StardustIcons.collapseAll
  }
) {
  override fun actionPerformed(anActionEvent: AnActionEvent) {
    // The accessor is called on every invocation, so a null tree or a missing expander makes the
    // click a no-op.
    treeAccess()?.expander?.collapseAll()
  }

  class RightAligned(treeAccess: () -> IStardustProductTree?) : TocTreeCollapseAllAction(treeAccess),
    RightAlignedToolbarAction
}
