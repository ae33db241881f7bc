/*
 * Adds a placeholder level-one Markdown title at the top of a file. applyFix resolves the PSI file
 * from the editor passed at construction and defers createTitle through invokeLater inside the
 * file's doChanges. createTitle builds a header from the bundle's new-title text and inserts it
 * before the first non-whitespace child. It then passes the inserted element and the caret of the
 * descriptor element's editor to navigateToEnd.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiEditorUtil
import nebula.core.content.article.titles.firstChildExceptWhitespaces
import org.intellij.plugins.markdown.lang.psi.MarkdownPsiElementFactory
import stardust.project.HelpSolution
import stardust.util.StardustBundle.message

/**
 * Inserts a new first-level title before the first non-whitespace element of the file.
 */
internal class CreateTitleQuickFix(private val editor: Editor, private val solution: HelpSolution) : LocalQuickFix {
    override fun getName() = familyName

    override fun getFamilyName() = message("inspection.NoTitleInspection.CreateTitleQuickFix")

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        // No title is added when the editor's virtual file has no PSI file.
        val file = solution.psiFileFromVirtual(editor.virtualFile) ?: return
        ApplicationManager.getApplication().invokeLater {
            file.doChanges { createTitle(project, descriptor, file) }
        }
    }

    private fun createTitle(project: Project, descriptor: ProblemDescriptor, file: PsiFile) {
        val editor = PsiEditorUtil.findEditor(descriptor.psiElement)
        val caret = editor?.caretModel

        "# ${message("inspection.NoTitleInspection.new.title")}"
            .let { MarkdownPsiElementFactory.createHeader(project, it) }
            .let {
                file.addBefore(it, file.firstChildExceptWhitespaces())
            }
            .run { navigateToEnd(caret) }
    }
}
