/*
 * A leaf tree node for one instance: it never has children, takes its icon and rendering from its
 * InstanceTreeData, and counts as the same node as any InstanceNode with an equal id. findInstance
 * maps it back to the ProductProfile that has that id.
 */
package com.intellij.writerside.ui.solution

import com.intellij.ui.ColoredTextContainer
import stardust.project.dom.config.containers.ProductProfile
import javax.swing.Icon

abstract class InstanceNode(val data: InstanceTreeData, parentNode: SolutionTreeNode) :
  SolutionTreeNode(parentNode.solution, parentNode) {

  override val icon: Icon = data.icon

  override fun recomputeChildren(): List<SolutionTreeNode> {
    return emptyList()
  }

  override fun getAllowsChildren(): Boolean {
    return false
  }

  override fun renderIn(target: ColoredTextContainer) {
    data.renderIn(target)
  }

  override fun toString(): String {
    return "${this::class.java.simpleName}:@${Integer.toHexString(System.identityHashCode(this))}: ${data.id}"
  }

  override fun sameAs(other: SolutionTreeNode?): Boolean {
    return when (other) {
      null -> false
      is InstanceNode -> data.id == other.data.id
      else -> false
    }
  }

  /**
   * Walks the solution's help modules in order and returns the first product whose id string
   * equals data.id, or null if none match; the lazy sequence stops at the first match.
   */
  fun findInstance(): ProductProfile? {
    return solution.helpModules.asSequence()
      .flatMap { it.productList() }
      .firstOrNull { it.id.stringValue == data.id }
  }

}
