/*
 * TL;DR action that summarizes the whole topic. Its element getter ignores the editor and returns
 * the root element of the article found for the source file, or null when no article matches,
 * which ends applyFix early.
 */
package com.intellij.writerside.llm.grazie.summary

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.writerside.llm.findArticleByPsiFile
import nebula.core.model.ModelTagElement
import stardust.util.StardustBundle

class GrazieTldrTopicAction : GrazieTldrAction(StardustBundle.message("intention.generate.summary.for.current.topic")) {

    companion object {
        const val ID = "Writerside.Editor.GrazieTldrTopicAction"
    }

    override val elementGetter: (Project, PsiFile, Editor) -> ModelTagElement? = { project, sourceFile, _ ->
        val currentArticle = project.findArticleByPsiFile(sourceFile)
        currentArticle?.root
    }
}
