/*
 * Routes article preview requests for one project to per-module, per-product batching builders,
 * which are kept in a cache keyed by module name and product id. Each request first confirms that
 * the project's help solution exists and owns the article.
 */
package com.intellij.writerside.preview

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.writerside.nebula.util.ArticleUId
import com.intellij.writerside.nebula.util.cached
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import nebula.core.compiler.RenderedArticle
import stardust.project.HelpSolution
import kotlin.time.Duration.Companion.seconds

/**
 * Project-level service, so each project gets its own instance, with its Project and
 * CoroutineScope injected.
 */
@Service(Service.Level.PROJECT)
class BatchingPreviewBuilder(
    private val project: Project,
    private val scope: CoroutineScope,
) {
    // A small builder for each (moduleName, productId)
    private val productBatchingBuilders = cached { moduleName: String, productId: String ->
        BatchingProductPreviewBuilder(scope, getStardustSolution(), moduleName, productId)
    }

    private fun getStardustSolution(): HelpSolution {
        // Fails fast with IllegalStateException before getInstance is reached.
        check(HelpSolution.hasInstantiatedSolution(project)) { "Solution for this project is not instantiated" }
        return HelpSolution.getInstance(project)
    }

    fun renderArticle(article: ArticleUId): Deferred<RenderedArticle.Plain> {
        // Only checked when JVM assertions are enabled; the message evaluates the solution again
        // only on failure.
        assert(article.solutionName == getStardustSolution().name) {
            "Attempt to render article $article under solution ${getStardustSolution().name}"
        }
        // The builder is fetched before invalidation, so this request keeps its reference even if
        // the cache then drops it.
        val productSpecificBuilder = productBatchingBuilders(article.moduleName, article.productId)
        // drop cached builders older than 30 seconds
        productBatchingBuilders.invalidateOlderThan(30.seconds)
        return productSpecificBuilder.renderArticle(article)
    }
}
