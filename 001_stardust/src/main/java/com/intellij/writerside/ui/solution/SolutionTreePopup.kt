/*
 * Builds the action groups for the solution tree: a context menu for tree nodes and a tool-window
 * group that acts on the current product. Both menus reuse one copy submenu. The forCurrentProduct
 * flag passed to each action picks its target: the selected tree node when false, the solution's
 * current product when true. Groups that should open as nested submenus go through asPopupGroup.
 */
package com.intellij.writerside.ui.solution

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.writerside.run.ExportToActionGroup
import com.intellij.writerside.ui.solution.changes.CustomizeWebsiteAction
import com.intellij.writerside.ui.solution.changes.EditProductAction
import com.intellij.writerside.ui.solution.color.InstanceColorActionGroup
import nebula.util.fastReadActionIfNeeded
import stardust.project.HelpSolution
import stardust.util.StardustBundle

/**
 * Every product-related action here gets forCurrentProduct = false, so it acts on the node chosen
 * in the tree. Separators split navigation and copying, export, product editing and website
 * customization.
 */
fun createSolutionTreePopupMenu(): ActionGroup {
    // The delete label is resolved once, when the menu is built.
    val deleteText = StardustBundle.message("solutionTree.action.delete.text")
    return DefaultActionGroup(
        *arrayOf(
            NavigateToTreeFileAction(),
            createSpecialCopyGroup(
                hideWhenDisabled = true,
                forCurrentProduct = false
            ),
            Separator(),
            ExportToActionGroup(forCurrentProduct = false),
            Separator(),
            InstanceColorActionGroup(forCurrentProduct = false),
            EditProductAction(forCurrentProduct = false),
            DeleteUsingDeleteProviderAction(deleteText, forCurrentProduct = false),
            Separator(),
            CustomizeWebsiteAction()
        )
    )
}

/**
 * There are five copy entries. The three instance entries take both a node extractor and a
 * ProductProfile extractor, and forCurrentProduct decides which one applies. The two module
 * entries take only a node extractor. Both path extractors return an empty string when the element
 * has no containing file or virtual file.
 */
private fun createSpecialCopyGroup(hideWhenDisabled: Boolean, forCurrentProduct: Boolean): ActionGroup = asPopupGroup(
    object : DefaultActionGroup(
        StardustBundle.message("solutionTree.action.copy.special.text"),
        listOf(
            CopyToClipboardAction(
                actionText = { StardustBundle.message("solutionTree.action.copy.instance.name", it) },
                extractor = { node, _ -> node.data.name },
                extractorFromProductProfile = { it.name },
                hideWhenDisabled,
                forCurrentProduct
            ),
            CopyToClipboardAction(
                actionText = { StardustBundle.message("solutionTree.action.copy.instance.id", it) },
                extractor = { node, _ -> node.data.id },
                extractorFromProductProfile = { it.ownerId },
                hideWhenDisabled,
                forCurrentProduct
            ),
            CopyToClipboardAction(
                actionText = { StardustBundle.message("solutionTree.action.copy.instance.path") },
                extractor = { _, product -> product.xmlElement?.containingFile?.virtualFile?.path ?: "" },
                extractorFromProductProfile = { it.xmlElement?.containingFile?.virtualFile?.path ?: "" },
                hideWhenDisabled,
                forCurrentProduct
            ),
            CopyToClipboardModuleAction(
                actionText = { StardustBundle.message("solutionTree.action.copy.module.name", it) },
                extractor = { it.data.name },
                hideWhenDisabled
            ),
            CopyToClipboardModuleAction(
                actionText = { StardustBundle.message("solutionTree.action.copy.module.path") },
                extractor = { it.data.root.path },
                hideWhenDisabled
            ),
        )
    ) {
        // Updates for this group run on a background thread, not the event dispatch thread.
        override fun getActionUpdateThread() = ActionUpdateThread.BGT
    }
)


/**
 * The group is enabled and visible only while the solution has a current product that is still
 * valid.
 */
fun HelpSolution.createManageSolutionActionsForToolWindow(): ActionGroup {
    // The title is a function, so the name is read each time it is asked for. It takes a read
    // action only if one is needed and falls back to "Current TOC" when there is no current
    // product.
    val currentTocName = { fastReadActionIfNeeded { solution.currentProduct?.name ?: "Current TOC" } }::invoke
    val deleteText = StardustBundle.message("solutionTree.action.delete.text")
    return asPopupGroup(
        object : DefaultActionGroup(
            { currentTocName() },
            listOf(
                EditProductAction(forCurrentProduct = true),
                DeleteUsingDeleteProviderAction(deleteText, forCurrentProduct = true),
                InstanceColorActionGroup(forCurrentProduct = true),
                createSpecialCopyGroup(
                    hideWhenDisabled = true,
                    forCurrentProduct = true
                ),
                Separator(),
                CustomizeWebsiteAction()
            )
        ) {
            // A missing current product yields false, which hides the whole group. Otherwise the
            // validity check runs inside a read action when one is needed.
            override fun update(e: AnActionEvent) {
                e.presentation.isEnabledAndVisible = solution.currentProduct?.let {
                    fastReadActionIfNeeded { it.isValid }
                } ?: false
            }

            // Declaring the background thread lets update call fastReadActionIfNeeded off the
            // event dispatch thread.
            override fun getActionUpdateThread() = ActionUpdateThread.BGT
        }
    )
}

/**
 * Marks the group as a popup so it opens as its own submenu, and returns the same instance.
 */
private fun asPopupGroup(group: ActionGroup) = group.apply {
    templatePresentation.isPopupGroup = true
}
