/*
 * Swing tree model over a HelpSolution, rooted at one SolutionRootNode and built from the nodes'
 * cached child lists. When the root has a single child, that child is hidden: getChildren lists
 * its children directly under the root, and treePath builds matching shortened paths. Node
 * searches run on a background invoker that holds a read action. rootsChanged drops the root's
 * cached children before it fires a structure-change event, so the next query rebuilds them.
 */
package com.intellij.writerside.ui.solution

import com.intellij.ui.tree.BaseTreeModel
import com.intellij.util.concurrency.Invoker
import com.intellij.util.concurrency.InvokerSupplier
import com.intellij.util.containers.JBTreeTraverser
import javax.swing.tree.TreePath
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile

class SolutionTreeModel(val solution: HelpSolution) : BaseTreeModel<SolutionTreeNode>(), InvokerSupplier {
    private val myRoot = SolutionRootNode(solution)

    override fun getInvoker(): Invoker = backgroundInvoker

    /**
     * Created on first use and tied to this model's lifetime as its parent disposable.
     */
    private val backgroundInvoker: Invoker by lazy { Invoker.forBackgroundThreadWithReadAction(this) }

    override fun getRoot(): SolutionRootNode = myRoot

    internal fun isProductInTree(item: ProductProfile): Boolean =
        myRoot.checkIfContainsInstanceNode(item)

    internal fun rootsChanged() {
        myRoot.resetChildren()

        // The null child indices and children mark the whole tree below the root as changed.
        treeStructureChanged(TreePath(myRoot), null, null)
    }

    override fun getChildren(parent: Any): List<SolutionTreeNode> {
        val parentImpl = parent as? SolutionTreeNode ?: return emptyList()

        // a single top-level node is hidden and its children are shown directly under the root
        return if (parent is SolutionRootNode && parent.childrenList.size == 1) {
            parentImpl.childrenList[0].childrenList
        } else {
            parentImpl.childrenList
        }
    }

    /**
     * The breadth-first search runs on the invoker thread, so the promise resolves asynchronously;
     * the first match in BFS order wins, and if nothing matches the promise is rejected with an
     * error.
     */
    fun findPath(condition: (SolutionTreeNode) -> Boolean): Promise<TreePath> {
        val result = AsyncPromise<TreePath>()
        invoker.invoke {
            val node = JBTreeTraverser<SolutionTreeNode> { node ->
                node.childrenList
            }.withRoot(myRoot).bfsTraversal()
                .filter { condition(it) }
                .first()

            if (node == null) {
                result.setError("Node not found")
            } else {
                result.setResult(treePath(node))
            }
        }
        return result
    }

    private fun treePath(node: SolutionTreeNode): TreePath {
        val root = getRoot()

        // With a single hidden top-level node, the path is just [root, node], leaving out the
        // hidden node the view never shows.
        if (root.childCount == 1) {
            return TreePath(arrayOf(root, node))
        }

        val path = mutableListOf<SolutionTreeNode>()
        var cur: SolutionTreeNode? = node
        // Follows parent links up to the root, collecting nodes from the leaf upward; for root → A
        // → B this collects [B, A], appends root, and reverses the list to [root, A, B].
        while (cur != null && cur != root) {
            path += cur
            cur = cur.parent as? SolutionTreeNode
        }
        path += root

        return TreePath(path.reversed().toTypedArray())
    }
}
