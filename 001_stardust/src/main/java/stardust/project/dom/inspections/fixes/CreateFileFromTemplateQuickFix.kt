/*
 * Creates a file from a named internal file template in a given directory, then opens it in an
 * editor with the caret at the start. The file is written through java.io, so the virtual file
 * system is refreshed before the new file is looked up and opened.
 */
package stardust.project.dom.inspections.fixes

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager

import java.nio.file.Path

import nebula.util.readActionIfNeeded

import stardust.util.StardustBundle

class CreateFileFromTemplateQuickFix(private val path: Path, private val templateName: String, private val fileName: String) : LocalQuickFix {

    override fun getName(): String = StardustBundle.message("intention.name.create.file.from.template", fileName)

    override fun getFamilyName(): String = name

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor) = IntentionPreviewInfo.EMPTY

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        // single throws unless exactly one internal template has this name.
        val template = FileTemplateManager.getInstance(project)
            .internalTemplates
            .single { it.name == templateName }

        val file = path.toFile()
        val glossaryFile = file.resolve(fileName)
        // If the file already exists, createNewFile leaves it in place and writeBytes replaces its
        // contents with the template text.
        glossaryFile.createNewFile()
        glossaryFile.writeBytes(template.text.toByteArray())

        VirtualFileManager.getInstance().syncRefresh()

        // If the refreshed file system still cannot find the file, no editor is opened.
        val virtualFile = LocalFileSystem.getInstance().findFileByIoFile(glossaryFile) ?: return
        readActionIfNeeded {
            val fileDescriptor = OpenFileDescriptor(project, virtualFile)
            FileEditorManager.getInstance(project)
                .openTextEditor(fileDescriptor, true)
                ?.caretModel
                ?.moveToOffset(0)
        }
    }
}
