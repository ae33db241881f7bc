/*
 * Opens the one selected topic in the editor and then activates the article preview tool window.
 * It also creates that window when the window is not found at first.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.writerside.toolwindow.forcePreviewToolWindow
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle
import stardust.util.Writerside

internal class PreviewTopicAction: AnAction(
    StardustBundle.message("ui.preview.topic"),
    StardustBundle.message("ui.open.preview.for.selected.topic"), StardustIcons.Preview
) {
    override fun update(e: AnActionEvent) {
        // Exactly one selected element is required, because the preview shows a single topic.
        e.presentation.isEnabled = e.selectedTocElements().size == 1
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val selectedTopics = e.selectedTocElements()
        // The count is checked again because the selection may change between `update` and the
        // action run.
        if (selectedTopics.size != 1) return
        selectedTopics[0].openInEditor()
        // Arguments are: no callback, focus the window's contents, and force activation. Nothing
        // is activated if the window still cannot be found.
        findArticlePreviewWithRetry(project)?.activate(null, true, true)
    }

    private fun findArticlePreviewWithRetry(project: Project): ToolWindow? {
        val window = Writerside.findArticlePreview(project)
        if (window != null) {
            return window
        }
        // `forceShow = false` asks for the preview window to be created without showing it, so the
        // second lookup can find it; that lookup may still return null.
        project.forcePreviewToolWindow(forceShow = false)
        return Writerside.findArticlePreview(project)
    }
}
