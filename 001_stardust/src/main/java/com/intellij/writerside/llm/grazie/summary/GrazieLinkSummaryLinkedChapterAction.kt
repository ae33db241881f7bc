/*
 * Link summary action that targets a chapter element resolved by getTargetElement from the editor
 * and file, with "chapter" as the kind of element wanted.
 */
package com.intellij.writerside.llm.grazie.summary

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.writerside.llm.getTargetElement
import nebula.core.model.ModelTagElement
import stardust.util.StardustBundle

internal class GrazieLinkSummaryLinkedChapterAction : GrazieLinkSummaryAction(
    StardustBundle.message("intention.generate.link.summary.for.linked.chapter")
) {
    /**
     * No article lookup happens here, so any null comes straight from getTargetElement.
     */
    override val elementGetter: (Project, PsiFile, Editor) -> ModelTagElement? =
        { project, sourceFile, editor ->
            project.getTargetElement(editor, sourceFile, "chapter")
        }

    companion object {
        const val ID: String = "Writerside.Editor.GrazieLinkSummaryLinkedChapterAction"
    }
}
