/*
 * Leaf tree node for a module's snippet libraries: it draws its label from LibrariesTreeData, has
 * no children, and matches another LibrariesNode only when their data is equal.
 */
package com.intellij.writerside.ui.solution

import com.intellij.icons.AllIcons
import com.intellij.ui.ColoredTextContainer
import stardust.project.HelpModule

class LibrariesNode(
  val data: LibrariesTreeData,
  parentNode: SolutionTreeNode
) : SolutionTreeNode(
  parentNode.solution,
  parentNode,
) {
  override val icon = AllIcons.Nodes.Tag

  override fun renderIn(target: ColoredTextContainer) =
    data.renderIn(target)

  override fun recomputeChildren(): List<SolutionTreeNode> = emptyList()

  override fun sameAs(other: SolutionTreeNode?): Boolean {
    if (other == null) return false
    if (other !is LibrariesNode) return false
    return data == other.data
  }

  fun findModule(): HelpModule? =
    solution.helpModules.asSequence().firstOrNull {
      // The cast holds because ModuleNode creates this node as its own child. The result is null
      // if no help module has the parent's name.
      it.name == (getParent() as ModuleNode).data.name
    }
}
