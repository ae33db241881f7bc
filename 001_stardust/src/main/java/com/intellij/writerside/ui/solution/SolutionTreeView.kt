/*
 * Reads the selected nodes of a SolutionTree and selects a matching node asynchronously.
 * selectLater returns at once if the current selection already matches. Otherwise it finds a path
 * in the model, asks TreeUtil to select it, and reports the outcome through a promise.
 */
package com.intellij.writerside.ui.solution

import com.intellij.util.ui.tree.TreeUtil
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

val SolutionTree.selectedSolutionTreeNode: SolutionTreeNode?
    get() = selectedSolutionTreeNodes.firstOrNull()

val SolutionTree.selectedSolutionTreeNodes: List<SolutionTreeNode>
    get() {
        val allSelectedObjects = TreeUtil.collectSelectedObjects(this) { it.lastPathComponent as? SolutionTreeNode }
        return allSelectedObjects.filterNotNull()
    }

fun SolutionTree.selectLater(condition: (SolutionTreeNode) -> Boolean): Promise<Void?> {
    val selectedNode = selectedSolutionTreeNode
    // Only the first selected node is tested, so a match elsewhere in a multi-selection still
    // triggers a new search.
    if (selectedNode != null && condition(selectedNode)) {
        return Promises.resolvedPromise()
    }

    val promise = AsyncPromise<Void?>()

    // Errors from either the path search or the selection reject the returned promise.
    solutionTreeModel.findPath(condition)
        .onError { promise.setError(it) }
        .onSuccess { path -> TreeUtil.promiseSelect(this, PathSelectionVisitor(path)).onError { promise.setError(it) }.onSuccess { promise.setResult(null) } }
    return promise
}
