/*
 * Works like the linked chapter action but asks getTargetElement for a topic element. Its ID
 * constant is the one the link-summary intention reports.
 */
package com.intellij.writerside.llm.grazie.summary

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.writerside.llm.getTargetElement
import nebula.core.model.ModelTagElement
import stardust.util.StardustBundle

internal class GrazieLinkSummaryLinkedTopicAction : GrazieLinkSummaryAction(
    StardustBundle.message("intention.generate.link.summary.for.linked.topic")
) {
    /**
     * A null from getTargetElement passes through unchanged and means there is no target.
     */
    override val elementGetter: (Project, PsiFile, Editor) -> ModelTagElement? =
        { project, sourceFile, editor ->
            project.getTargetElement(editor, sourceFile, "topic")
        }

    companion object {
        const val ID: String = "Writerside.Editor.GrazieLinkSummaryLinkedTopicAction"
    }
}
