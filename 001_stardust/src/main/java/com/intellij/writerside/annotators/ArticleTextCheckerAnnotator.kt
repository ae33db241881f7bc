/*
 * Runs every registered article text checker over the Writerside article behind an editor file and
 * turns the problems they report into editor annotations. The IDE calls collectInformation first,
 * which finds the article through the Nebula service. It then calls doAnnotate in the background
 * to gather problems from each checker enabled for annotators. Finally apply hands each problem to
 * the annotation holder.
 */
package com.intellij.writerside.annotators

import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.psi.PsiFile
import com.intellij.writerside.nebula.services.withNebula
import com.intellij.writerside.nebula.text.ArticleTextChecker
import com.intellij.writerside.nebula.text.ArticleTextCheckerProblem
import com.intellij.writerside.nebula.text.TextCheckerAvailability
import com.intellij.writerside.settings.WritersideSettings
import nebula.core.content.article.Article
import nebula.util.readActionIfNeeded
import stardust.util.isOurFile

internal class ArticleTextCheckerAnnotator : ExternalAnnotator<Article, List<ArticleTextCheckerProblem>>() {

    /**
     * Used to get the Article instance for the file
     */
    override fun collectInformation(file: PsiFile): Article? {
        if (!file.isOurFile()) return null
        return file.project.withNebula { nebulaService ->
            nebulaService.findArticleForPsiElement(file)
        }
    }

    override fun doAnnotate(article: Article?): List<ArticleTextCheckerProblem> {
        val problems = mutableListOf<ArticleTextCheckerProblem>()
        // Each early exit returns the empty list, so apply adds nothing when the registry flag is
        // off, when no article was found, or when the solution has no current product.
        if (!ArticleTextChecker.isEnabledInRegistry()) return problems

        article ?: return problems

        val product = article.helpSolution.currentProduct ?: return problems

        val settings = WritersideSettings.getInstance()

        for (checker in ArticleTextChecker.EP_NAME.extensionList) {
            if (settings.isTextCheckerEnabled(checker.id, TextCheckerAvailability.TextCheckerContext.ANNOTATORS)) {
                // Each check is wrapped in readActionIfNeeded, and results from all enabled
                // checkers are appended in extension-list order.
                val res = readActionIfNeeded {
                    checker.check(article, product)
                }
                problems.addAll(res)
            }
        }
        return problems
    }

    override fun apply(file: PsiFile, annotationResult: List<ArticleTextCheckerProblem>?, holder: AnnotationHolder) {
        annotationResult?.forEach { res ->
            res.addToAnnotationHolder(holder)
        }
    }
}
