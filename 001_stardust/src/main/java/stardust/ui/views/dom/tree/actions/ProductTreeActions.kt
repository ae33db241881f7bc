/*
 * Extension helpers that take the product tree's selection, its context component and its tree
 * opener from an action event's data context. When that data is absent they return an empty list
 * or null.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import stardust.project.dom.config.items.trees.TocElement
import stardust.ui.tocTree.IStardustProductTree
import java.awt.Component

fun AnActionEvent.selectedTocElements(): List<TocElement> {
    return (dataContext.getData(IStardustProductTree.TocTreeSelection.DATA_KEY_TOC_TREE_SELECTION) as? IStardustProductTree.TocTreeSelection)?.selectedTocElements ?: emptyList()
}

/**
 * Yields null when nothing or several elements are selected, so callers act only on a single
 * selection.
 */
fun AnActionEvent.theOnlySelectedToc(): TocElement? =
    selectedTocElements().takeIf { it.size == 1 }?.first()

fun AnActionEvent.component(): Component? =
    dataContext.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT)


fun AnActionEvent.treeOpener(): IStardustProductTree.TreeOpener? =
    dataContext.getData(IStardustProductTree.TreeOpener.TREE_OPENER)
