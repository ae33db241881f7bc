/*
 * A generic Markdown-to-XML intention that is available when a conversion context can be built
 * from the PSI element under the caret and the given criterion. Subclasses differ only by name and
 * criterion, or by overriding invokeConvert. invoke rebuilds the context and then either edits the
 * document directly in preview or wraps the edit in an undoable write command.
 */
package com.intellij.writerside.intentions.md2sml

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.annotations.Nls
import stardust.actions.topics.ConvertMarkdownSelectionToXmlAction
import stardust.util.StardustBundle

/**
 * @see ConvertMarkdownSelectionToXmlAction
 * @see Context.fromEditorSelection
 */
open class ConvertPsiElementIntention(@Nls private val inspectionName: String, private val criterion: (PsiElement) -> Boolean) : IntentionAction {
    override fun startInWriteAction(): Boolean = false

    /**
     * The preview reuses this instance, which is safe for preview because it holds only the
     * immutable name and criterion.
     */
    override fun getFileModifierForPreview(target: PsiFile): ConvertPsiElementIntention {
        return this
    }

    override fun getElementToMakeWritable(currentFile: PsiFile): PsiFile = currentFile
    override fun getFamilyName(): String = inspectionName
    override fun getText(): String = inspectionName

    private fun tryGetContext(project: Project, editor: Editor?, file: PsiFile?): ConvertMarkdownSelectionToXmlAction.Context? {
        // A null result means no matching element under the caret, and this is the sole
        // availability test.
        return ConvertMarkdownSelectionToXmlAction.Context.fromPsiElementUnderCaret(project, editor, file, criterion)
    }

    protected open fun invokeConvert(ctx: ConvertMarkdownSelectionToXmlAction.Context) {
        ctx.performReplaceAction()
    }

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        val ctx = tryGetContext(project, editor, file)
        return ctx != null
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        val context = tryGetContext(project, editor, file) ?: return
        // A viewer editor is taken as the intention preview; a null editor counts as a real
        // invocation.
        val isPreview = editor?.isViewer ?: false
        if (isPreview) {
            // We need to make proper modifications to editor's document in case of intention preview
            invokeConvert(context)
        }
        else {
            // startInWriteAction is false, so write access comes from this command, which also
            // makes the conversion a single globally undoable step.
            WriteCommandAction
                .writeCommandAction(project)
                .withName(StardustBundle.message("RemoveTocElementDialog.tree.file.command.name"))
                .withGlobalUndo()
                .run<Throwable> {
                    invokeConvert(context)
                }
        }
    }
}
