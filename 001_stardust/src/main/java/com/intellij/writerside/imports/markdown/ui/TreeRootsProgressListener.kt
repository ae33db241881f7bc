/*
 * Shows scan progress in the markdown file selection panel and, once the scan ends, turns the
 * found roots into the checkable tree. Progress text and percent go to the panel's empty-tree text
 * until allDone swaps in the real tree and stores the selection in the panel's settings.
 */
package com.intellij.writerside.imports.markdown.ui

import com.intellij.writerside.ui.checkboxTree.PathNode
import com.intellij.writerside.ui.checkboxTree.ProgressListener
import org.jetbrains.annotations.Nls

class TreeRootsProgressListener(
    private val roots: List<PathNode>,
    private val panel: SelectMdFilesPanel,
): ProgressListener {

    var maxPercent: Int = 0

    override fun partDone(done: Int, remaining: Int, @Nls details: String) {
        // Strips the first root's path, without leading slashes, from the details so that the
        // panel shows a path relative to that root.
        val relativeDetails = details.removePrefix(roots.first().value.toString().trimStart('/', '\\'))
        // Integer percent, for example done 3 with remaining 12 gives 25.
        val percent = done * 100 / remaining
        // Only ever raised, so the shown percent never moves backwards.
        if (percent > maxPercent)
            maxPercent = percent

        panel.updateTreeEmptyTextScanning(panel.tree, maxPercent, relativeDetails)
    }

    override fun allDone() {
        with(panel) {
            // Roots with no children are dropped. Every remaining root is checked before
            // checkedFiles is read, so settings.files starts with all found files.
            settings.fileTree = roots.filter { it.getChildren().isNotEmpty() }
            tree.roots = settings.fileTree
            tree.roots.forEach { tree.setNodeCheckState(it, true) }
            settings.files = getCheckedFiles()
            tree.isShowingCheckboxes = true
            updateTreeEmptyTextDone(tree)
            onSelectionChange()
        }
    }
}
