/*
 * Makes the topic of the single selected TOC element the start page of its product. The change
 * runs inside a write command that is undoable across files.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import stardust.util.StardustBundle

class SetAsStartPageAction : AnAction(StardustBundle.message("ui.toc.action.set.as.starting.page.text")) {

    override fun actionPerformed(e: AnActionEvent) {
        e.theOnlySelectedToc()?.let {
            WriteCommandAction.writeCommandAction(e.project)
                .withName(StardustBundle.message("ui.toc.action.set.as.starting.page.text"))
                .withGlobalUndo()
                .withGroupId(null)
                .run<Throwable> {
                    // The assignment must run inside the write command because it changes the
                    // product's DOM.
                    it.parentProduct.startPage.stringValue = it.topic.stringValue
                }
        }
    }

    override fun update(e: AnActionEvent) {
        // This check matches the null result of theOnlySelectedToc, so an enabled action always
        // has exactly one element to work on.
        e.presentation.isEnabled = e.selectedTocElements().size == 1
    }

    /**
     * The update reads only the data context, so it is declared to run on a background thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
