/*
 * Shows a filesystem path as a checkbox-tree node whose children are read from disk the first time
 * they are asked for. Each loaded node reports to its parent, and once a directory has heard from
 * all its children it swaps in a pruned child list and reports upward in turn. getChildren returns
 * the pruned list once it exists, so the visible tree shrinks as loading finishes.
 */
package com.intellij.writerside.ui.checkboxTree

import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.ui.IconManager
import com.intellij.ui.PlatformIcons
import com.intellij.ui.SimpleTextAttributes
import java.nio.file.Files
import java.nio.file.Path
import java.util.Enumeration
import javax.swing.tree.TreeNode
import kotlin.io.path.isDirectory
import kotlin.io.path.isReadable
import kotlin.io.path.name

class PathNode(
    private val file: Path,
    val tree: MultiRootCheckboxTree<Path>? = null,
    val parent: PathNode? = null,
    private val leafFilter: (Path) -> Boolean = { true },
    override var checked: Boolean? = false,
    val onLoaded: (() -> Unit)? = null
) : TreeNodePresentation(), CheckboxNode<Path> {
    override val value: Path get() = file

    // Pruned child list; it stays null until this node and all its descendants have loaded.
    @Volatile
    private var properChildren: List<PathNode>? = null

    // Empty directories and leaves rejected by leafFilter are dropped; an empty result reports up to the parent
    private val lazyChildren: Lazy<List<PathNode>> = lazy {
        val c = if (file.isDirectory() && file.isReadable()) {
            Files.newDirectoryStream(file)
                .use { it.toList() }
                .map { PathNode(it, tree, this, leafFilter, checked) }
                .filter { !(it.isLeaf && !leafFilter(it.file)) }
        } else emptyList()
        if (c.isEmpty()) {
            properChildren = c
            parent?.onChildInitialized(this)
        }
        return@lazy c
    }
    private val lazyIsLeaf by lazy {
        !file.isDirectory()
    }

    // Counts the children that have reported; with three children, the pruned list is built on the
    // third report.
    private var initializedChildren = 0

    fun getChildren(): List<PathNode> {
        return properChildren ?: lazyChildren.value
    }

    @Synchronized
    private fun onChildInitialized(child: PathNode) {
        initializedChildren++
        if (initializedChildren == getChildren().size) {
            // Every child has reported by this point, so each non-leaf child's properChildren is
            // already set.
            properChildren = getChildren().filter { it.isLeaf || it.properChildren!!.isNotEmpty() }
            parent?.onChildInitialized(this)
        }
    }

    override fun getChildAt(childIndex: Int) = getChildren()[childIndex]
    override fun getChildCount() = getChildren().size
    // Top-level nodes have no parent node, so they return the tree's root instead.
    override fun getParent(): TreeNode? = parent ?: tree?.root
    override fun getIndex(node: TreeNode?) = if (node != null) getChildren().indexOf(node) else -1
    override fun getAllowsChildren() = !lazyIsLeaf
    override fun isLeaf() = lazyIsLeaf
    override fun children(): Enumeration<out PathNode?> = getChildren().asEnumeration()
    override fun getPresentableName(): String = file.name

    override fun getWeight(): Int {
        return weight
    }

    override fun render(
        presentationData: PresentationData,
        mainAttributes: SimpleTextAttributes?,
        commentAttributes: SimpleTextAttributes?
    ) {
        val icon = if (file.isDirectory()) {
            IconManager.getInstance().getPlatformIcon(PlatformIcons.Folder)
        } else {
            FileTypeManager.getInstance().getFileTypeByFileName(file.name).icon
        }
        presentationData.setIcon(icon)
        presentationData.addText(getPresentableName(), SimpleTextAttributes.REGULAR_ATTRIBUTES)
    }

    private val weight = 1
}
