/*
 * Base class for the solution tree's nodes. Each subclass supplies its icon, its rendering, an
 * identity check and the computation of its children. The base class caches the computed children
 * and answers Swing's TreeNode queries from that cache. The cache is filled on first access inside
 * a synchronized clearable lazy holder, and both dispose and resetChildren drop it, so the next
 * query recomputes the children.
 */
package com.intellij.writerside.ui.solution

import com.intellij.openapi.Disposable
import com.intellij.ui.ColoredTextContainer
import com.intellij.util.concurrency.SynchronizedClearableLazy
import java.util.Enumeration
import javax.swing.Icon
import javax.swing.tree.TreeNode
import stardust.project.HelpSolution

sealed class SolutionTreeNode(
    val solution: HelpSolution,
    private val parentNode: SolutionTreeNode?
) : TreeNode, Disposable {
    private val myChildrenLazy = SynchronizedClearableLazy { recomputeChildren() }

    private val myChildren: List<SolutionTreeNode> get() = myChildrenLazy.value

    override fun dispose() {
        myChildrenLazy.drop()
    }

    override fun getParent(): TreeNode? = parentNode

    override fun getChildAt(childIndex: Int): TreeNode = myChildren[childIndex]

    override fun getChildCount(): Int = myChildren.size

    /**
     * Every node reports that it allows children, so isLeaf is always false, even for a node with
     * no children.
     */
    override fun getAllowsChildren(): Boolean = true
    override fun isLeaf(): Boolean = !allowsChildren

    abstract val icon: Icon?

    override fun getIndex(node: TreeNode): Int = myChildren.indexOf(node)

    abstract fun renderIn(target: ColoredTextContainer)

    abstract fun recomputeChildren(): List<SolutionTreeNode>

    abstract fun sameAs(other: SolutionTreeNode?): Boolean

    fun resetChildren() {
        myChildrenLazy.drop()
    }

    /**
     * Wraps the cached list's iterator as the Enumeration that TreeNode requires.
     */
    override fun children(): Enumeration<SolutionTreeNode> = asEnumeration(myChildren.iterator())

    val childrenList: List<SolutionTreeNode> get() = myChildren

    companion object {
        private fun <T> asEnumeration(iterator: Iterator<T>): Enumeration<T> {
            return object : Enumeration<T> {
                override fun hasMoreElements(): Boolean = iterator.hasNext()

                override fun nextElement(): T = iterator.next()
            }
        }
    }
}
