/*
 * Provides an abstract action that creates one file with a fixed name from an internal file
 * template, plus three subclasses that put glossary, build-group and build-profile files in the
 * current product's configuration folder. actionPerformed takes the selected directory or, failing
 * that, finds the configuration folder through the selected table of contents. It then fills the
 * template with the project's default properties. update hides the action when the destination is
 * unsuitable or the file already exists there.
 */
package com.intellij.writerside.intentions

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.intellij.writerside.ui.solution.selectedToc
import stardust.project.HelpSolution
import stardust.project.getCurrentProductConfigFolder

abstract class CreateFileFromTemplateWithHardcodedNameAction : AnAction() {
    protected abstract fun getTemplateName(): String
    protected abstract fun getFileName(): String
    protected abstract fun isDestinationSuitable(project: Project?, directory: PsiDirectory?): Boolean

    override fun actionPerformed(event: AnActionEvent) {
        val project = event.getData(CommonDataKeys.PROJECT) ?: return
        // With no directory selected, the folder is found by name among the direct children of the
        // root of the selected product's help module.
        val directory = event.getData(CommonDataKeys.PSI_ELEMENT) as? PsiDirectory ?: run {
            val product = event.selectedToc() ?: return

            val dirName = product.helpSolution?.getCurrentProductConfigFolder()?.name ?: return
            val dir = product.helpModule?.root?.children?.firstOrNull { it.name == dirName }

            // findDirectory gives null when no child has that name or the file is not a directory,
            // and the action then ends without creating anything.
            PsiManager.getInstance(project).findDirectory(dir ?: return)
        } ?: return

        val templateManager = FileTemplateManager.getInstance(project)
        val templateName = getTemplateName()
        // Templates are looked up by name among the internal templates, and getTemplateName must
        // match a registered one.
        val internalTemplate = templateManager.getInternalTemplate(templateName)
        val defaultProperties = templateManager.defaultProperties
        val fileName = getFileName()
        try {
            FileTemplateUtil.createFromTemplate(internalTemplate, fileName, defaultProperties, directory)
        } catch (ex: Exception) {
            // Any failure, including one when the file already exists, is rethrown with the file
            // and template names.
            throw RuntimeException("Error while creating a file $fileName from template $templateName", ex)
        }
    }

    override fun update(event: AnActionEvent) {
        val project = event.getData(CommonDataKeys.PROJECT)
        val directory = event.getData(CommonDataKeys.PSI_ELEMENT) as? PsiDirectory
        // Only direct children of the directory are checked for the fixed file name.
        val isFileAlreadyExists = directory?.findFile(getFileName()) != null

        // update uses only the selected element, not the table-of-contents fallback from
        // actionPerformed, so without a selected directory isConfigFolder gets null and the action
        // is hidden.
        val shouldBeEnabledAndVisible = isDestinationSuitable(project, directory) && !isFileAlreadyExists

        event.presentation.isEnabledAndVisible = shouldBeEnabledAndVisible
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    companion object {
        /**
         * A directory counts only when its virtual file is the configuration folder of the product
         * current in the help solution, and any null input or a missing folder gives false.
         */
        private fun isConfigFolder(project: Project?, directory: PsiDirectory?): Boolean {
            project ?: return false
            directory ?: return false
            val configFolder = HelpSolution.getInstance(project).getCurrentProductConfigFolder() ?: return false
            return directory.virtualFile == configFolder
        }

        class CreateGlossaryXmlAction : CreateFileFromTemplateWithHardcodedNameAction() {
            override fun getTemplateName(): String = "Writerside Glossary"

            override fun getFileName(): String = "glossary.xml"

            override fun isDestinationSuitable(project: Project?, directory: PsiDirectory?): Boolean =
                isConfigFolder(project, directory)
        }

        class CreateBuildGroupsXml : CreateFileFromTemplateWithHardcodedNameAction() {
            override fun getTemplateName(): String = "Writerside Build Groups"

            override fun getFileName(): String = "build-groups.xml"

            override fun isDestinationSuitable(project: Project?, directory: PsiDirectory?): Boolean =
                isConfigFolder(project, directory)
        }

        class CreateBuildProfilesXmlAction : CreateFileFromTemplateWithHardcodedNameAction() {
            companion object {
                const val ACTION_ID = "Writerside.Create.BuildProfiles"
                @get:JvmStatic
                val managedInstance: CreateBuildProfilesXmlAction
                    get() = ActionManager.getInstance().getAction(ACTION_ID) as CreateBuildProfilesXmlAction
            }

            override fun getTemplateName(): String = "Writerside Build Profiles"

            override fun getFileName(): String = "buildprofiles.xml"

            override fun isDestinationSuitable(project: Project?, directory: PsiDirectory?): Boolean =
                isConfigFolder(project, directory)
        }

    }
}
