package com.intellij.writerside.preview

import com.intellij.openapi.application.readAction
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.rd.util.toPromise
import com.intellij.openapi.util.Disposer
import com.intellij.writerside.nebula.services.article.DependenciesCollector
import com.intellij.writerside.nebula.util.ArticleUId
import com.intellij.writerside.preview.dependencies.ArticleDependencyManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import nebula.core.compiler.RenderedArticle
import nebula.project.webapp.CompilationResults
import nebula.project.webapp.DisposableValue
import org.jetbrains.concurrency.asDeferred
import stardust.project.HelpSolution
import stardust.util.debouncer
import kotlin.time.Duration.Companion.milliseconds

/**
 * This class manages a specific product within a module.  It enforces some debouncing
 * and provides a debounce batcher so that we aren't spamming with a
 * specific product build for several different article requests.
 */
internal class BatchingProductPreviewBuilder(
    val scope: CoroutineScope,
    val stardustSolution: HelpSolution,
    val moduleName: String,
    val productId: String,
) {
    /**
     * Debounce requests for article renders by this amount.
     * Note that this debouncer is used for the entire product, including all article requests
     * against the product.
     */
    val debounceTime = 50.milliseconds

    /**
     * This batches requests and sends them to renderArticles to process in one batch.
     */
    @Suppress("UNCHECKED_CAST")
    private val renderArticleBatched = debouncer(
        scope = scope,
        debounceTime = debounceTime,
        function = ::renderArticles,
    )

    fun renderArticle(article: ArticleUId): Deferred<RenderedArticle.Plain> {
        assert(article.productId == productId) {
            "${this::class.simpleName} for '$productId' received $article"
        }

        LOG.debug("Submitted ${article.articleWebName}")

        // Each caller receives only its own article's result; a failure for one article is
        // rethrown only in that caller's Deferred.
        return renderArticleBatched
            .submit(article)
            .toPromise()
            .then { it.getOrThrow() }
            .asDeferred()
    }

    /**
     * Returns one Result per input article, in the same order, which the debouncer relies on to
     * match results to submitters.
     */
    suspend fun renderArticles(
        articles: List<ArticleUId>,
    ): List<Result<RenderedArticle.Plain>> {
        val ind = EmptyProgressIndicator()
        LOG.debug("Starting batch: ${articles.joinToString(", ") { it.articleWebName }}")

        var compilationResults: DisposableValue<*>? = null
        try {
            // Assigned inside try so the finally block can dispose of it; if the promise throws,
            // the variable stays null and nothing is disposed.
            compilationResults = stardustSolution
                .previewBuilder
                .promiseCompilationResults(productId, articles, ind)

            // Compilation data and dependency storage are read under a read action, since they
            // touch project model state.
            return readAction {
                val compilationResults = compilationResults.data as CompilationResults

                val dependencies = DependenciesCollector.getDependencies(compilationResults)
                // Dependencies are stored for the whole batch before per-article lookup, so they
                // are recorded even when some articles have no output.
                ArticleDependencyManager.storeDependencies(dependencies, stardustSolution.ideaProject)

                articles.map { article ->
                    val renderingId = compilationResults.generationInput.findFirstArticleIdForWebName(
                        article.articleWebName
                    )
                    // A web name with no rendered entry yields null here and becomes a failure
                    // Result, not an exception for the whole batch.
                    val renderedArticle = compilationResults.articles[renderingId]

                    renderedArticle?.map { it.asPlain() }
                        ?: Result.failure(Throwable("No result was rendered for article ($article)"))
                }
            }
        } finally {
            // Disposal always happens after mapping, so returned articles must already be
            // converted to plain values.
            compilationResults?.disposable?.also {
                Disposer.dispose(it)
            }
        }
    }
}
