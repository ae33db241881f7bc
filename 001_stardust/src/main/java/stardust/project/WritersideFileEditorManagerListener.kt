/*
 * Shows the preview tool window when a topic file opens, unless the user closed the preview
 * manually, and logs an analytics event when an onboarding file closes.
 */
package stardust.project

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.writerside.analytics.OnboardingUsageCollector
import com.intellij.writerside.onboarding.isOnboardingFile
import stardust.markdown.isWritersideTopicFile

class WritersideFileEditorManagerListener : FileEditorManagerListener {

    override fun fileOpened(source: FileEditorManager, file: VirtualFile) {
        val project = source.project
        if (!file.isWritersideTopicFile(project)) return
        val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Writerside Preview") ?: return
        val wasCollapsed = InstantPreviewToolWindowListener.wasPreviewClosedManually()
        // After a manual close the window stays hidden, so opening further topics does not bring
        // it back.
        if (!wasCollapsed) toolWindow.show()
    }

    override fun fileClosed(source: FileEditorManager, file: VirtualFile) {
        if (file.isOnboardingFile) {
            OnboardingUsageCollector.logOnboardingClosed()
        }
        super.fileClosed(source, file)
    }
}
