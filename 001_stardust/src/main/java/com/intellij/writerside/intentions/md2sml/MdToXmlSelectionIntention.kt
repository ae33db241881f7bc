/*
 * Converts the editor's current Markdown selection to XML and replaces the selected text with the
 * result inside one undoable command. Availability needs only a context built from the selection.
 * Before writing, invoke checks the document around the selection. The result decides whether
 * stripPs runs on the converted text, so partial single-line selections stay inline.
 */
package com.intellij.writerside.intentions.md2sml

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.writerside.nebula.apidoc.resolve.stripPs
import com.intellij.writerside.nebula.markdown.transformPieceOfMarkdownToMultiRootXml
import stardust.actions.topics.ConvertMarkdownSelectionToXmlAction
import stardust.util.StardustBundle

class MdToXmlSelectionIntention : IntentionAction {
    override fun startInWriteAction(): Boolean = false
    override fun getElementToMakeWritable(currentFile: PsiFile): PsiFile = currentFile
    override fun getText(): String =
        StardustBundle.message("action.stardust.actions.topics.ConvertMarkdownToXmlAction.text")

    override fun getFamilyName(): String = text

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        return ConvertMarkdownSelectionToXmlAction.Context.fromEditorSelection(project, editor, file) != null
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        val context = ConvertMarkdownSelectionToXmlAction.Context.fromEditorSelection(project, editor, file) ?: return
        // Offset 0 counts as a line start; otherwise the previous character must be LF. With "abc
        // def\n" and "def" selected from offset 4, the character at 3 is a space, so this is true.
        val selectionStartsInMiddleOfLine = context.selectionStart > 0 &&
                context.document.charsSequence[context.selectionStart - 1] != '\n'
        // An end equal to the document length counts as a line end, so a selection reaching the
        // end of the document is never mid-line at its end.
        val selectionEndsInMiddleOfLine = context.selectionEnd < context.document.charsSequence.length &&
                context.document.charsSequence[context.selectionEnd] != '\n'
        // Any LF inside the selection disables stripping, even when both ends fall mid-line.
        val selectionIsOneLined = context.selectedText.contains('\n').not()

        // When only part of a single line is selected, the wrapping <p></p> is stripped
        // from the converted result so it stays inline.
        val forcePStrip = (selectionStartsInMiddleOfLine || selectionEndsInMiddleOfLine) && selectionIsOneLined

        // The flags above are computed from the document before replacement, so they describe the
        // original selection.
        WriteCommandAction.writeCommandAction(context.project)
            .withGlobalUndo()
            .withName(text)
            .run<Throwable> {
                val content = context.selectedText
                    .let { transformPieceOfMarkdownToMultiRootXml(it) }
                    .replace("\r\n|\r|\n".toRegex(), "\n")
                    // case with newline at the end
                    .let {
                        // After normalising CRLF and CR to LF, exactly one trailing LF is removed,
                        // so the converted text does not add an extra line break.
                        if (it.endsWith('\n')) {
                            it.substring(0, it.length - 1)
                        }
                        else {
                            it
                        }
                    }
                    .let {
                        if (forcePStrip) {
                            stripPs(it)
                        }
                        else {
                            it
                        }
                    }
                // The replacement covers exactly the original selection offsets captured in the
                // context.
                context.document.replaceString(context.selectionStart, context.selectionEnd, content)
            }
    }
}
