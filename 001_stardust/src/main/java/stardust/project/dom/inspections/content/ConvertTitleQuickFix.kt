/*
 * Rewrites the first Markdown header of a file as a level-one header. applyFix resolves the PSI
 * file from the editor passed at construction and defers convertTitle through invokeLater, wrapped
 * in the file's doChanges. convertTitle finds the header, replaces it with a rebuilt one and
 * passes the caret of the descriptor element's editor to navigateToEnd.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiEditorUtil
import com.intellij.psi.util.PsiTreeUtil
import org.intellij.plugins.markdown.lang.psi.MarkdownPsiElementFactory
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeader
import stardust.project.HelpSolution
import stardust.util.StardustBundle.message

/**
 * Converts the first header of the file into a first-level title.
 * Doesn't validate the title.
 */
internal class ConvertTitleQuickFix(private val editor: Editor, private val solution: HelpSolution) : LocalQuickFix {
    override fun getName() = familyName

    override fun getFamilyName() = message("inspection.NoTitleInspection.ConvertTitleQuickFix")

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        // If the editor's virtual file yields no PSI file, the fix does nothing.
        val file = solution.psiFileFromVirtual(editor.virtualFile) ?: return
        ApplicationManager.getApplication().invokeLater {
            file.doChanges { convertTitle(project, descriptor, file) }
        }
    }

    private fun convertTitle(project: Project, descriptor: ProblemDescriptor, file: PsiFile) {
        val editor = PsiEditorUtil.findEditor(descriptor.psiElement)
        val caret = editor?.caretModel

        val firstHeader = PsiTreeUtil.findChildOfType(file, MarkdownHeader::class.java) ?: return
        // The regex matches only a run of two or more hashes at the very start of the text, so
        // "### Setup" becomes "# Setup", while a header with a single hash is rebuilt with its
        // text unchanged.
        firstHeader
                .run { text.replace("^##+".toRegex(), "#") }
                .let { MarkdownPsiElementFactory.createHeader(project, it) }
                .let { firstHeader.replace(it) }
                .run { navigateToEnd(caret) }
    }
}
