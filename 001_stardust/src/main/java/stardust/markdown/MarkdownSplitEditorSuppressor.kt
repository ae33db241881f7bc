/*
 * Decides whether the split text-with-preview editor is held back for a file. Until the project's
 * HelpSolution reports isInitialized, only files whose canonical paths were saved when the project
 * last closed are suppressed. After that, each call clears the saved list and suppresses any
 * Markdown file that isWritersideTopicFile accepts. FilesToBeReopenedListener writes the list in
 * projectClosingBeforeSave, and the companion reads and writes it in the project's
 * PropertiesComponent under one key, so the early check can only match what the last close stored.
 */
package stardust.markdown

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.TextEditorWithPreviewProvider
import com.intellij.openapi.fileEditor.impl.FileEditorProviderSuppressor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManagerListener
import com.intellij.openapi.vfs.VirtualFile
import org.intellij.plugins.markdown.lang.MarkdownFileType
import stardust.project.HelpSolution

class MarkdownSplitEditorSuppressor : FileEditorProviderSuppressor {
    override fun isSuppressed(project: Project, file: VirtualFile, provider: FileEditorProvider): Boolean {
        // Only text-with-preview providers can be suppressed; every other provider gets false at
        // once.
        if (provider !is TextEditorWithPreviewProvider) return false
        return when {
            // Before initialization, the answer rests only on the stored path list, not on
            // isWritersideTopicFile.
            !HelpSolution.getInstance(project).isInitialized ->
                isWritersideFileReopeningFromTheLastSession(file, project).also {
                    if (LOG.isDebugEnabled) LOG.debug("WRS Markdown file from previous session ${file} : ${it}" , null)
                }
            else -> {
                // forget the files remembered from the last session
                setWrsFilesFromLastSession(project, null)
                isWritersideMarkdownFile(file, project).also {
                    if (LOG.isDebugEnabled) LOG.debug("Suppressing split editor for ${file} : $it", null)
                }
            }
        }
    }

    private fun isWritersideFileReopeningFromTheLastSession(file: VirtualFile, project: Project): Boolean {
        // A file without a canonical path can never match the stored list.
        val path = file.canonicalPath ?: return false
        // No stored list means nothing is suppressed.
        return getWrsFilesFromLastSession(project)?.contains(path) ?: false
    }

    class FilesToBeReopenedListener : ProjectManagerListener {
        override fun projectClosingBeforeSave(project: Project) {
            // Duplicate editors on one file collapse to one path: two editors on the same file
            // give a single entry in the sorted set.
            val openFiles = FileEditorManager.getInstance(project).allEditors.asSequence()
                .map { it.file }.distinct()
                .filter { isWritersideMarkdownFile(it, project) }
                .mapNotNull { it.canonicalPath }
                .toSortedSet()
            setWrsFilesFromLastSession(project, openFiles)
        }
    }

    companion object {
        /**
         * The key is the class's qualified name followed by ":keyList".
         */
        private val KEY_FILES_TO_BE_REOPENED = "${MarkdownSplitEditorSuppressor::class.java.name}:keyList"

        private fun isWritersideMarkdownFile(file: VirtualFile, project: Project): Boolean {
            // Both the Markdown file type and the topic check must hold.
            return file.fileType == MarkdownFileType.INSTANCE && file.isWritersideTopicFile(project)
        }

        private fun getWrsFilesFromLastSession(project: Project): Collection<String>? =
            storage(project).getList(KEY_FILES_TO_BE_REOPENED)

        private fun setWrsFilesFromLastSession(project: Project, value: Collection<String>?) =
            storage(project).setList(KEY_FILES_TO_BE_REOPENED, value)

        private fun storage(project: Project) = PropertiesComponent.getInstance(project)
    }
}
