/*
 * Link summary action that targets the whole current topic, which is the root element of the
 * article found for the open file.
 */
package com.intellij.writerside.llm.grazie.summary

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.writerside.llm.findArticleByPsiFile
import nebula.core.model.ModelTagElement
import stardust.util.StardustBundle

internal class GrazieLinkSummaryCurrentTopicAction : GrazieLinkSummaryAction(
    StardustBundle.message("intention.generate.summary.for.current.topic")
) {
    /**
     * The editor is ignored because the target is the entire article. A file with no article
     * yields null.
     */
    override val elementGetter: (Project, PsiFile, Editor) -> ModelTagElement? =
        { project, sourceFile, _ ->
            val article = project.findArticleByPsiFile(sourceFile)

            article?.root
        }

    companion object {
        const val ID: String = "Writerside.Editor.GrazieLinkSummaryCurrentTopicAction"
    }
}
