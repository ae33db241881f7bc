/*
 * Link summary action that targets a chapter inside the current file's own article. It resolves
 * the chapter in place with the editor instead of following a link, as the linked variants do.
 */
package com.intellij.writerside.llm.grazie.summary

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.writerside.llm.findArticleByPsiFile
import com.intellij.writerside.llm.getTargetElementInplace
import nebula.core.model.ModelTagElement
import stardust.util.StardustBundle

internal class GrazieLinkSummaryCurrentChapterAction : GrazieLinkSummaryAction(
    StardustBundle.message("intention.generate.summary.for.current.chapter")
) {
    /**
     * Returns null when the file maps to no article, so there is no element to summarize.
     */
    override val elementGetter: (Project, PsiFile, Editor) -> ModelTagElement? =
        { project, sourceFile, editor ->
            val currentArticle = project.findArticleByPsiFile(sourceFile)
            if (currentArticle != null) {
                currentArticle.getTargetElementInplace(editor, sourceFile, "chapter")
            } else {
                null
            }
        }

    companion object {
        const val ID: String = "Writerside.Editor.GrazieLinkSummaryCurrentChapterAction"
    }
}
