/*
 * Listens to solution events and keeps the solution tree in step with them. Module additions and
 * removals, solution recreation, Ihp edits and products missing from the model trigger a full
 * rebuild. The rebuild captures the selection and expanded paths first, resets the model roots,
 * and then restores both asynchronously by matching the new nodes. A change of product selection
 * selects the matching instance node, unless that product's module node is already selected.
 */
package com.intellij.writerside.ui.solution

import com.intellij.util.ui.tree.TreeUtil

import java.util.Collections

import javax.swing.tree.TreePath

import nebula.util.fastReadActionIfNeeded
import nebula.util.readActionIfNeeded

import stardust.project.HelpModule
import stardust.project.HelpSolutionComponent
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.descriptor.Ihp
import stardust.project.dom.config.items.base.DomItem

class SolutionTreeUpdater internal constructor(private val tree: SolutionTree) : HelpSolutionComponent.StardustInternalEventsListener {
  override fun helpModuleAdded(module: HelpModule) = forceUpdateTreeAndSelectCurrentToc()
  override fun helpModuleRemoved(moduleName: String) = forceUpdateTreeAndSelectCurrentToc()
  override fun solutionRecreated() = forceUpdateTreeAndSelectCurrentToc()

  override fun productSelectionChanged(product: ProductProfile?) {
    // A deselection (null) leaves the tree as it is.
    product ?: return

    val productModule = readActionIfNeeded { product.containingModule }

    // Keeps an existing selection of the product's own module rather than jumping down to the
    // instance.
    tree.selectedSolutionTreeNode?.let {
      if (it is ModuleNode && productModule?.root == it.data.root) {
        return
      }
    }

    val instanceId = readActionIfNeeded { product.id.stringValue }
    tree.selectLater { it is InstanceNode && (it.data.id == instanceId) }
  }

  override fun solutionDomItemChanged(item: DomItem) {
    (item as? Ihp)?.also {
      forceUpdateTreeAndSelectCurrentToc()
      return
    }

    (item as? ProductProfile)?.also {
      updateTreeIfNeeded(item)
    }
  }

  private fun updateTreeIfNeeded(item: ProductProfile) {
    // Products outside any module are not shown, so they never need a rebuild.
    item.containingModule ?: return

    if (!tree.solutionTreeModel.isProductInTree(item)) {
      forceUpdateTreeAndSelectCurrentToc()
    }
  }

  private fun forceUpdateTreeAndSelectCurrentToc() {
    // Both selection and expansion are read before rootsChanged, because the rebuild replaces the
    // nodes.
    val selectedNode = tree.selectedSolutionTreeNode
    val expandedPaths = tree.model.root?.let { tree.getExpandedDescendants(TreePath(it)) } ?: Collections.emptyEnumeration()

    tree.solutionTreeModel.rootsChanged()
    // Runs on the model's invoker after the rebuild; a selected libraries node is found again by
    // id, otherwise the current product is selected.
    tree.solutionTreeModel.invoker.invokeLater {
      if (selectedNode is LibrariesNode) {
        tree.solutionTreeModel.findPath { it is LibrariesNode && it.data.id == selectedNode.data.id }
          .onSuccess { TreeUtil.promiseSelect(tree, it) }
          .onError { selectCurrentProductOrModule(selectedNode) }
      }
      else {
        selectCurrentProductOrModule(selectedNode)
      }
    }

    // Each old path's last node is matched with sameAs and expanded once it is found.
    for (expandedPath in expandedPaths) {
      tree.solutionTreeModel.findPath { it.sameAs(expandedPath.lastPathComponent as SolutionTreeNode) }
        .then { TreeUtil.promiseExpand(tree, it) }
    }
  }

  private fun selectCurrentProductOrModule(selectedNode: SolutionTreeNode?) {
    // If the previous selection was the owning instance's parent module, that module is selected
    // again. When there is no current product or no matching path, the current product is
    // invalidated.
    fastReadActionIfNeeded { tree.solution.currentProduct?.ownerId }?.let { ownerId ->
      tree.solutionTreeModel.findPath { it is InstanceNode && it.data.id == ownerId }
        .onSuccess { path ->
          if ((path.parentPath.lastPathComponent as? ModuleNode)?.sameAs(selectedNode) == true) {
            TreeUtil.promiseSelect(tree, path.parentPath)
          }
          else {
            TreeUtil.promiseSelect(tree, path)
          }
        }
        .onError { tree.solution.invalidateCurrentProduct() }
    } ?: tree.solution.invalidateCurrentProduct()
  }
}
