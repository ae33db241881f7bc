/*
 * Provides an abstract project-view action that creates a directory with a fixed relative path
 * inside the selected directory, plus one subclass for a help module's build configuration folder.
 * Subclasses supply the path and decide whether the selected directory is a valid destination.
 * update shows the action only when both checks pass and the target does not yet exist, and it
 * labels the action with the path. actionPerformed builds the nested directories in a write action
 * inside withNebula.
 */
package com.intellij.writerside.intentions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsActions
import com.intellij.psi.PsiDirectory
import com.intellij.writerside.nebula.services.withNebula
import java.nio.file.Files
import java.nio.file.Paths
import stardust.project.HelpSolution
import stardust.project.createNestedChildDirs

abstract class CreateDirectoryWithHardcodedNameAction : AnAction() {

    /**
     * Localized path
     */
    @NlsActions.ActionText
    protected abstract fun getPath(project: Project?, directory: PsiDirectory?): String?

    /**
     * Enable the action
     */
    protected abstract fun isDestinationSuitable(project: Project?, directory: PsiDirectory?): Boolean

    override fun actionPerformed(event: AnActionEvent) {
        val project = event.getData(CommonDataKeys.PROJECT) ?: return
        // The action needs a directory as the selected element, and it does nothing for files or
        // when nothing is selected.
        val directory = event.getData(CommonDataKeys.PSI_ELEMENT) as? PsiDirectory ?: return
        val path = getPath(project, directory) ?: return
        try {
            project.withNebula { _ ->
                ApplicationManager.getApplication().runWriteAction {
                    // The path may hold several levels, and createNestedChildDirs builds each
                    // missing one.
                    directory.virtualFile.createNestedChildDirs(path)
                }
            }
        } catch (ex: Exception) {
            // Any failure, including one raised inside withNebula or the write action, is rethrown
            // with the target path attached.
            throw RuntimeException("Error while creating a directory on $path", ex)
        }
    }

    override fun update(event: AnActionEvent) {
        val project = event.getData(CommonDataKeys.PROJECT)
        // Without a project the block is skipped, and every early return@run false hides the
        // action.
        val shouldBeEnabledAndVisible = project != null && run {
            val directory = event.getData(CommonDataKeys.PSI_ELEMENT) as? PsiDirectory ?: return@run false
            val path = getPath(project, directory) ?: return@run false

            val directoryPath = Paths.get(directory.virtualFile.path)
            val targetPath = directoryPath.resolve(path)
            // This checks the real file system, not the virtual file tree, so a directory created
            // outside the IDE also hides the action.
            val isDirectoryExists = Files.exists(targetPath)
            // A single underscore would be treated as a mnemonic marker
            event.presentation.text = path.replace("_", "__")

            // The label has already been set even when this ends up false, but the action is
            // hidden in that case.
            isDestinationSuitable(project, directory) && !isDirectoryExists
        }

        event.presentation.isEnabledAndVisible = shouldBeEnabledAndVisible
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        // update touches the file system, so it runs on a background thread.
        return ActionUpdateThread.BGT
    }

    companion object {
        class CreateConfigurationDirectoryAction : CreateDirectoryWithHardcodedNameAction() {
            override fun getPath(project: Project?, directory: PsiDirectory?): String? {
                if (project == null) return null

                // singleOrNull gives null when no help module, or more than one, has the selected
                // directory as its root, and the action is then hidden.
                return HelpSolution.getInstance(project).helpModules.singleOrNull { it.root == directory?.virtualFile }
                    ?.getBuildConfigurationFolderName()
            }

            override fun isDestinationSuitable(project: Project?, directory: PsiDirectory?): Boolean {
                if (project == null) return false

                return HelpSolution.getInstance(project).helpModules.any { it.root == directory?.virtualFile }
            }
        }
    }
}
