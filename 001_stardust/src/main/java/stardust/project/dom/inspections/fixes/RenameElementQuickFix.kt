/*
 * Quick fix that starts the IDE's own rename refactoring for the focused element instead of
 * editing anything itself.
 */
package stardust.project.dom.inspections.fixes

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import stardust.util.StardustBundle

class RenameElementQuickFix : LocalQuickFix {
    /**
     * Returning false keeps applyFix out of a write action, since it only dispatches another
     * action.
     */
    override fun startInWriteAction(): Boolean {
        return false
    }

    override fun getFamilyName(): String {
        return name
    }

    override fun getName(): String {
        return StardustBundle.message("inspection.content.rename.element")
    }


    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        // The data context comes from the currently focused component, and the rename action runs
        // only once that context has arrived.
        DataManager.getInstance().dataContextFromFocusAsync.onSuccess { context ->
            val event = AnActionEvent.createFromDataContext("unknown", null, context)

            renameAction.actionPerformed(event)
        }
    }

    private val renameAction: AnAction
        get() = ActionManager.getInstance().getAction("RenameElement")
}
