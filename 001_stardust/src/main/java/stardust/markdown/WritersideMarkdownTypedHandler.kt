/*
 * Adds typing behaviour to Markdown files that isWritersideTopicFile accepts. When pair-bracket
 * auto-insert is on, charTyped inserts RPAREN right after a typed LPAREN and stops further
 * handling. beforeCharTyped schedules completion for '/' and '$' inside a link destination.
 * checkAutoPopup schedules completion for '(' inside a link. Other files and characters fall
 * through to the default handlers.
 */
package stardust.markdown

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.CodeInsightSettings
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.util.findParentOfType
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLink
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLinkDestination

class WritersideMarkdownTypedHandler : TypedHandlerDelegate() {

    private val LPAREN = '{'
    private val RPAREN = '}'

    override fun charTyped(c: Char, project: Project, editor: Editor, file: PsiFile): Result {
        if (!shouldBeHandled(file)) return Result.CONTINUE
        val document = editor.document
        val manager = PsiDocumentManager.getInstance(project)
        // The commit brings the PSI in line with the document, which already holds the typed
        // character.
        manager.commitDocument(document)
        val caret = editor.caretModel.currentCaret
        // The offset is after the typed char: typing LPAREN at 10 leaves the caret at 11, so
        // RPAREN goes to 11, right after it.
        val offset = caret.offset
        if (c == LPAREN) {
            document.insertString(offset, RPAREN.toString())
            // A second commit makes the PSI see the inserted RPAREN as well.
            manager.commitDocument(document)
        }
        // STOP is returned only for the opening brace; other characters go on to later delegates.
        return if (c == LPAREN) Result.STOP else Result.CONTINUE
    }

    override fun beforeCharTyped(c: Char, project: Project, editor: Editor, file: PsiFile, fileType: FileType): Result {
        if (c in EXTRA_AUTO_POPUP_CHARS) {
            val markdownFile = file as? MarkdownFile ?: return super.beforeCharTyped(c, project, editor, file, fileType)
            if (!markdownFile.isWritersideTopicFile()) return super.beforeCharTyped(c, project, editor, file, fileType)

            // Should schedule auto-popup immediately
            // because [charTyped] is called when the char is added to the underlying document
            // but this hook is called before the char is added.
            val offset = editor.caretModel.offset
            // The popup opens only if the element at the offset captured before insertion has a
            // MarkdownLinkDestination ancestor.
            AutoPopupController.getInstance(project).scheduleAutoPopup(editor, CompletionType.BASIC) {
                val element = it.findElementAt(offset)
                val parent = element?.findParentOfType<MarkdownLinkDestination>()
                parent != null
            }
        }

        return super.beforeCharTyped(c, project, editor, file, fileType)
    }

    override fun checkAutoPopup(charTyped: Char, project: Project, editor: Editor, file: PsiFile): Result {
        val markdownFile = file as? MarkdownFile ?: return super.checkAutoPopup(charTyped, project, editor, file)
        if (!markdownFile.isWritersideTopicFile()) return super.checkAutoPopup(charTyped, project, editor, file)

        val offset = editor.caretModel.offset
        // For '(' the caret is already past it: typing at 5 puts the caret at 6, so position 5 is
        // checked.
        if (charTyped == '(') {
            // offset - 1 is correct because `(` is added
            AutoPopupController.getInstance(project).scheduleAutoPopup(editor, CompletionType.BASIC) {
                val element = it.findElementAt(offset - 1)
                val parent = element?.findParentOfType<MarkdownLink>()
                parent != null
            }
            // STOP is returned for every '(' in a topic file, whether or not the popup condition
            // later holds.
            return Result.STOP
        }

        return super.checkAutoPopup(charTyped, project, editor, file)
    }

    private fun shouldBeHandled(file: PsiFile) = when {
        file !is MarkdownFile -> false
        // With auto-insert of pair brackets off, charTyped does nothing and returns CONTINUE.
        !CodeInsightSettings.getInstance().AUTOINSERT_PAIR_BRACKET -> false
        else -> file.isWritersideTopicFile()
    }

    companion object {
        /**
         * These characters trigger completion before they reach the document.
         */
        private val EXTRA_AUTO_POPUP_CHARS = setOf('/', '$')
    }
}
