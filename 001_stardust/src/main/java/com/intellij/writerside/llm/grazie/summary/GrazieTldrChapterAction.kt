/*
 * TL;DR action that summarizes the chapter at the editor position. Its element getter looks up the
 * article for the source file and asks it for the "chapter" element in place; a missing article or
 * chapter yields null, so applyFix ends without a request.
 */
package com.intellij.writerside.llm.grazie.summary

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.writerside.llm.findArticleByPsiFile
import com.intellij.writerside.llm.getTargetElementInplace
import nebula.core.model.ModelTagElement
import stardust.util.StardustBundle

class GrazieTldrChapterAction : GrazieTldrAction(StardustBundle.message("intention.generate.summary.for.current.chapter")) {
    companion object {
        const val ID = "Writerside.Editor.GrazieTldrChapterAction"
    }

    override val elementGetter: (Project, PsiFile, Editor) -> ModelTagElement? = { project, sourceFile, editor ->
        val currentArticle = project.findArticleByPsiFile(sourceFile)
        currentArticle?.getTargetElementInplace(editor, sourceFile, "chapter")
    }
}
