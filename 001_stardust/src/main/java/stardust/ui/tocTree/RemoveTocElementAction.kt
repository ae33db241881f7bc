/*
 * Removes the selected TOC elements by handing the data context to whatever delete provider it
 * supplies. The action is enabled only when canDeleteTocElement finds a project, a non-empty
 * selection and a provider that accepts the deletion.
 */
package stardust.ui.tocTree

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import stardust.ui.views.dom.tree.actions.selectedTocElements
import stardust.util.StardustBundle

internal class RemoveTocElementAction : AnAction(
    StardustBundle.messagePointer("RemoveTocElementAction.text"),
    AllIcons.General.Remove
) {
    override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = e.canDeleteTocElement()
    }

    override fun actionPerformed(e: AnActionEvent) {
        val deleteProvider = e.dataContext.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER)
        // Without a delete provider in the context, nothing happens.
        deleteProvider?.deleteElement(e.dataContext)
    }

    /**
     * update, and so the selection and provider lookups, run on a background thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    /**
     * Returns `true` only if there is a project, some TOC elements are selected and the available delete provider
     * can delete them.
     */
    private fun AnActionEvent.canDeleteTocElement() = project?.let {
        selectedTocElements().isNotEmpty() && dataContext.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER)
            ?.canDeleteElement(dataContext) == true
    } ?: false
}
