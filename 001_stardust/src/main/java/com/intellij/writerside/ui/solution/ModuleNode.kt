/*
 * Tree node for one help module whose children come from that module's product list. Each entry
 * except the snippet library becomes a RegularInstanceNode, and one LibrariesNode closes the list.
 * The work runs inside readActionIfNeeded, and equality rests on the module data alone.
 */
package com.intellij.writerside.ui.solution

import com.intellij.icons.AllIcons
import com.intellij.ui.ColoredTextContainer
import com.intellij.writerside.toolwindow.getSnippetLibraryName
import nebula.util.readActionIfNeeded

class ModuleNode(
  val data: ModuleTreeData,
  parentNode: SolutionTreeNode
) : SolutionTreeNode(
  parentNode.solution,
  parentNode,
) {
  override val icon = AllIcons.Nodes.Module

  override fun renderIn(target: ColoredTextContainer) =
    data.renderIn(target)

  override fun recomputeChildren(): List<SolutionTreeNode> {
    val result = mutableListOf<SolutionTreeNode>()

    readActionIfNeeded {
      // If no help module has this name, the block returns early and the node gets no children at
      // all.
      val module = solution.helpModules.firstOrNull { it.name == data.name } ?: return@readActionIfNeeded
      val snippetLibraryName = data.name.getSnippetLibraryName()
      val (topicTrees, libraryTrees) = module
        .productList()
        .partition { it.uniqueId != snippetLibraryName }

      topicTrees.forEach {
        result += RegularInstanceNode(with(InstanceTreeData) { it.createTreeData() }, this)
      }

      val first = libraryTrees.firstOrNull()

      // Only the first library tree is used. Without one, a LibrariesTreeData with the library
      // name and size 0 is shown instead.
      val librariesTreeData = (first?.let {
        it.createLibrariesTreeData()
      } ?: LibrariesTreeData(snippetLibraryName, 0))
      result += LibrariesNode(librariesTreeData, this)
    }

    return result.toList()
  }

  override fun sameAs(other: SolutionTreeNode?): Boolean {
    if (other == null) return false
    if (other !is ModuleNode) return false
    return data == other.data
  }
}
