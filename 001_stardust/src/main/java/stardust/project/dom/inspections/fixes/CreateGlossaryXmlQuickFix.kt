/*
 * A quick fix that creates glossary.xml from the glossary template in the current product's
 * configuration folder, creating that folder when needed. It does this by handing the folder path
 * to CreateFileFromTemplateQuickFix.
 */
package stardust.project.dom.inspections.fixes

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

import stardust.project.HelpSolution
import stardust.project.findOrCreateCurrentProductConfigFolder
import stardust.util.StardustBundle

class CreateGlossaryXmlQuickFix : LocalQuickFix {

    /**
     * There is no getName override, so the displayed name is this family name.
     */
    override fun getFamilyName(): String = StardustBundle.message("intention.name.create.file.from.template", GLOSSARY_XML)

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor) = IntentionPreviewInfo.EMPTY

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        // The folder lookup runs in a write action because it may create the folder. With no
        // current product or help module the result is null and nothing is created.
        val file = ApplicationManager.getApplication().runWriteAction<VirtualFile?> {
            HelpSolution.getInstance(project).currentProduct?.helpModule?.findOrCreateCurrentProductConfigFolder()
        } ?: return

        val path = file.toNioPath()

        CreateFileFromTemplateQuickFix(path, GLOSSARY_TEMPLATE, GLOSSARY_XML).applyFix(project, descriptor)
    }

    companion object {
        const val GLOSSARY_XML = "glossary.xml"
        const val GLOSSARY_TEMPLATE = "Writerside Glossary"
    }
}
