/*
 * A Swing tree with a hidden synthetic root over several top-level checkbox nodes. Clicking in a
 * row's checkbox area flips the node. setNodeCheckState then pushes the value to all descendants,
 * recomputes ancestors, notifies the handlers and repaints. Check-change handlers also run once
 * for each top-level node whenever roots is replaced. After-click handlers run only through
 * setNodeCheckState.
 */
package com.intellij.writerside.ui.checkboxTree

import com.intellij.ui.ClickListener
import com.intellij.ui.treeStructure.Tree
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.JCheckBox
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeNode
import javax.swing.tree.TreePath

/**
 * Helper tree that provides states from one level children into root, like logical and
 *
 * @see onCheckChanged
 */
class MultiRootCheckboxTree<T> : Tree() {
    var isShowingCheckboxes = true

    /**
     * This width defines the clickable checkbox strip, because the renderer places the checkbox at
     * the row's left edge.
     */
    private val myCheckboxWidth = JCheckBox().preferredSize.width

    val defaultModel: DefaultTreeModel get() = model as DefaultTreeModel
    private var rootNode: MultiRootNode<CheckboxNode<T>>
        get() = defaultModel.root as MultiRootNode<CheckboxNode<T>>
        set(value) {
            defaultModel.setRoot(value)
            // Initial propagation of roots check
            for (child in value.children()) emitCheckChanged(child)
        }
    val root: TreeNode get() = rootNode

    /** Top-level nodes of the tree; setting them replaces the model root
     * and notifies the check change handlers for each of them */
    var roots: List<CheckboxNode<T>>
        get() = rootNode.roots
        set(value) {
            rootNode = MultiRootNode(value)
        }

    private val checkChangeHandlers = mutableListOf<(CheckboxNode<T>) -> Unit>()
    private val afterCheckClickHandlers = mutableListOf<(CheckboxNode<T>) -> Unit>()

    init {
        isRootVisible = false
        cellRenderer = CheckboxNodeRenderer()

        object : ClickListener() {
            override fun onClick(event: MouseEvent, clickCount: Int): Boolean {
                // A click in the checkbox strip selects the row. Only a false node becomes true;
                // true and null (mixed) both become false. Returning false leaves the event
                // unconsumed.
                val clickedPath = getPathIfCheckBoxClicked(event.point) ?: return false
                selectionPath = clickedPath
                val node = clickedPath.lastPathComponent as? CheckboxNode<T> ?: return false
                setNodeCheckState(node, node.checked == false)
                return false
            }
        }.installOn(this)
    }

    /**
     * The order matters: descendants are set first, so the upward recomputation reads their new
     * values. Check-change handlers receive only this node, once from each propagation step, and
     * never each descendant.
     */
    fun setNodeCheckState(node: CheckboxNode<T>, state: Boolean?) = node.run {
        checked = state
        propagateCheckDown(this)
        propagateCheckUp(this)
        emitAfterCheckClick(this)
        updateUI()
    }

    private fun getPathIfCheckBoxClicked(p: Point): TreePath? {
        val path = getPathForLocation(p.x, p.y) ?: return null
        val bounds = getPathBounds(path) ?: return null
        val checkBoxBounds = bounds.bounds
        // The hit area spans the row's height and only the leading checkbox width, measured from
        // the row's left edge.
        checkBoxBounds.setSize(myCheckboxWidth, checkBoxBounds.height)

        if (!checkBoxBounds.contains(p)) return null
        return path
    }

    private fun expandNode(node: CheckboxNode<*>) = expandPath(TreePath(defaultModel.getPathToRoot(node)))

    private fun propagateCheckDown(node: CheckboxNode<T>) {
        // Any value other than true, including null, unchecks every descendant at all depths.
        if (node.checked == true) {
            node.allChildren().forEach { it.checked = true }
        } else {
            node.allChildren().forEach { it.checked = false }
        }
        emitCheckChanged(node)
    }

    private fun propagateCheckUp(node: CheckboxNode<T>) {
        // The ancestors are processed from the nearest outward, so each level sees its children
        // already updated. The synthetic root is not a CheckboxNode and is dropped. For example,
        // direct children [true, false] give null, and [true, true] give true.
        defaultModel.getPathToRoot(node.parent)
            .mapNotNull { it as? CheckboxNode<T> }
            .reversed()
            .forEach {
                when {
                    it.children().asSequence().all { child -> child.checked == true } -> it.checked = true
                    it.children().asSequence().all { child -> child.checked == false } -> it.checked = false
                    else -> it.checked = null
                }
            }
        emitCheckChanged(node)
    }

    fun onCheckChanged(handler: (CheckboxNode<T>) -> Unit) {
        checkChangeHandlers += handler
    }

    private fun emitCheckChanged(node: CheckboxNode<T>) {
        checkChangeHandlers.forEach { it(node) }
    }

    fun afterCheckClick(function: (CheckboxNode<T>) -> Unit) {
        afterCheckClickHandlers += function
    }

    private fun emitAfterCheckClick(node: CheckboxNode<T>) {
        afterCheckClickHandlers.forEach { it(node) }
    }
}
