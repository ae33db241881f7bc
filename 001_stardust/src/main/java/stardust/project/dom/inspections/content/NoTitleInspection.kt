/*
 * Reports Writerside topic Markdown files that have no level-one header, and defines two
 * PsiElement helpers. The visitor gathers every MarkdownHeader in the file, so a level-one header
 * anywhere clears it. navigateToEnd puts the caret after an element, and doChanges runs an edit as
 * one undoable write command.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.CaretModel
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiEditorUtil
import com.intellij.psi.util.PsiTreeUtil
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeader
import stardust.markdown.isWritersideTopicFile
import stardust.project.HelpSolution
import stardust.util.StardustBundle.message

/**
 * Reports a Markdown topic with no first-level title. Its fixes edit the file through the editor
 * that shows it, so they are offered only while one does; converting needs a header to convert.
 */
internal class NoTitleInspection : LocalInspectionTool() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {
        override fun visitFile(file: PsiFile) {
            if (file !is MarkdownFile || !file.isWritersideTopicFile()) return
            val headers = PsiTreeUtil.findChildrenOfType(file, MarkdownHeader::class.java)
            if (headers.any { it.level == 1 }) return
            val solution = HelpSolution.getInstance(file.project)
            // Without an open editor, the let yields null and orEmpty leaves no fixes, so the
            // problem is still reported but has nothing to apply.
            val fixes = PsiEditorUtil.findEditor(file)?.let { editor ->
                listOfNotNull(CreateTitleQuickFix(editor, solution), ConvertTitleQuickFix(editor, solution).takeIf { headers.isNotEmpty() })
            }.orEmpty()
            holder.registerProblem(file, message("inspection.NoTitleInspection.message"), *fixes.toTypedArray())
        }
    }
}

fun PsiElement.navigateToEnd(caretModel: CaretModel?) {
    if (this is Navigatable) navigate(true)
    // The caret lands at the text offset plus the length, so offset 10 and length 5 give 15. A
    // null caret model skips only this move.
    caretModel?.moveToOffset(textOffset + textLength)
}

fun PsiElement.doChanges(change: PsiElement.() -> Unit) {
    WriteCommandAction.writeCommandAction(project).withGlobalUndo().run<Throwable> {
        change()
    }
}
