/*
 * Navigates from the one selected TOC element to its parent product's file, and names that file in
 * the action label. `update` falls back to the disabled default label whenever there is no single
 * selection or any link in the element, product and file chain is null.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import stardust.util.StardustBundle

class NavigateToTocElementAction : AnAction(
    StardustBundle.message("ui.navigate.to.toc.element.action.default.name"),
    StardustBundle.message("ui.navigate.to.toc.element.action.description"), null) {
    override fun update(e: AnActionEvent) {
        val treeFile = e.theOnlySelectedToc()?.parentProduct?.containerFile?.name
        if (treeFile == null) {
            e.presentation.isEnabled = false
            e.presentation.text = StardustBundle.message("ui.navigate.to.toc.element.action.default.name")
        } else {
            e.presentation.isEnabled = true
            // Passing `false` turns off mnemonic parsing, so characters such as underscores in the
            // file name are shown literally.
            e.presentation.setText(StardustBundle.message("ui.navigate.to.toc.element.action.name", treeFile), false)
        }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(anActionEvent: AnActionEvent) {
        // The safe call makes the action do nothing if the selection no longer holds exactly one
        // TOC element.
        anActionEvent.theOnlySelectedToc()?.openSelfInEditor()
    }
}
