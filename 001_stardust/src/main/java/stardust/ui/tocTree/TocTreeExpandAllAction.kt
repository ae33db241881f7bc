/*
 * Toolbar action that expands every node with children in the tree the supplied accessor returns.
 * The icon is picked at construction from the new-UI setting, and RightAligned adds right-aligned
 * toolbar placement.
 */
package stardust.ui.tocTree

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.RightAlignedToolbarAction
import com.intellij.ui.NewUI
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle

open class TocTreeExpandAllAction(
  private val treeAccess: () -> IStardustProductTree?
) : AnAction(
  StardustBundle.message("ui.expand.all"),
  StardustBundle.message("ui.expands.all.elements.in.tree.that.have.children"),
  when (NewUI.isEnabled()) {
    true -> AllIcons.Actions.Expandall
    false -> StardustIcons.ExpandAll
  }
) {
  override fun actionPerformed(anActionEvent: AnActionEvent) {
    // A null tree or expander at click time leaves the tree unchanged.
    treeAccess()?.expander?.expandAll()
  }

  class RightAligned(treeAccess: () -> IStardustProductTree?) : TocTreeExpandAllAction(treeAccess),
    RightAlignedToolbarAction
}
