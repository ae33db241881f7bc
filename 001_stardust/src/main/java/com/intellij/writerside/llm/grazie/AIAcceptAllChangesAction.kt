/*
 * Adds a default-styled toolbar button to the diff viewer. It is enabled only inside the AI diff
 * viewer. When pressed, it applies every proposed change inside one write command and then closes
 * the editor that shows the diff.
 */
package com.intellij.writerside.llm.grazie

import com.intellij.diff.FrameDiffTool
import com.intellij.diff.tools.util.DiffDataKeys
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import stardust.util.StardustBundle

class AIAcceptAllChangesAction :
    AIButtonActionBase(
        text = StardustBundle.message("intention.ai.diff.accept.all"),
        isDefault = true,
    ) {
    /**
     * update only reads the data context, so it can run on the background update thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    companion object {
        /**
         * AIDiffToolDiffViewer uses this id to fetch the registered instance from ActionManager
         * for its context action group.
         */
        const val ID = "Writerside.Editor.Diff.AIAcceptAllChangesAction"
    }

    /**
     * A null or foreign diff viewer fails the type check, so the button is hidden everywhere
     * except the AI diff viewer.
     */
    private fun isValidContext(context: DataContext): Boolean {
        val diffViewer = context.getData(DiffDataKeys.DIFF_VIEWER) as? FrameDiffTool.DiffViewer
        return diffViewer is AIDiffToolDiffViewer
    }

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = isValidContext(e.dataContext)
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Without a project or an AI viewer in the context, the action quietly does nothing.
        val project: Project = e.dataContext.getData(CommonDataKeys.PROJECT) ?: return
        val diffViewer = e.dataContext.getData(DiffDataKeys.DIFF_VIEWER) as? AIDiffToolDiffViewer ?: return
        // Accepting changes edits documents, which needs write access; running it as one command
        // also makes the whole accept a single undo step.
        WriteCommandAction.writeCommandAction(project).run<RuntimeException> {
            diffViewer.acceptAllChanges()
        }
        // Closing runs only after the write command has finished, so the file is closed with the
        // changes already applied.
        diffViewer.close(project)
    }
}
