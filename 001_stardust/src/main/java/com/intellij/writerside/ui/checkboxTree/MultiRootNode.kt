package com.intellij.writerside.ui.checkboxTree

import java.util.Enumeration
import javax.swing.tree.TreeNode

/**
 * Serves as the invisible model root whose children are the given top-level nodes. It has no
 * parent, and it reports itself as a leaf only when the list is empty.
 */
internal class MultiRootNode<Node : TreeNode>(val roots: List<Node> = emptyList()) : TreeNode {
    override fun getChildAt(childIndex: Int): Node = roots[childIndex]

    override fun getChildCount(): Int = roots.count()

    override fun getParent(): TreeNode? = null

    /**
     * An unknown node gives -1, following List.indexOf.
     */
    override fun getIndex(node: TreeNode?): Int = roots.indexOf(node)

    override fun getAllowsChildren(): Boolean = true

    override fun isLeaf(): Boolean = roots.isEmpty()

    override fun children(): Enumeration<out Node> = roots.asEnumeration()
}
