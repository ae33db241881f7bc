/*
 * Runs a compilation of several articles on a coroutine scope and hands the result back through a
 * CompletableFuture. generate launches the work and builds a StarterStopper from generation
 * options and that future. doGenerate then creates a ProductCompiler and awaits the article, TOC
 * and config.json promises one after another, reporting progress between stages. Per-article
 * failures become problems in the result, while any other failure completes the future
 * exceptionally. The finished CompilationResults is wrapped together with the request's
 * disposable.
 */
package nebula.project.webapp

import com.intellij.openapi.Disposable
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.writerside.nebula.text.TextCheckerAvailability

import java.time.Instant
import java.util.UUID
import java.util.concurrent.CompletableFuture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import nebula.core.compiler.GenerationInput
import nebula.core.compiler.ProblemId
import nebula.core.compiler.ProductCompiler
import nebula.core.compiler.RuntimeProblem
import nebula.core.config.product.ProductProfile
import nebula.util.readActionIfNeeded
import nebula.util.startup.StarterStopper

import org.jetbrains.concurrency.await

internal class CompilationRequestMultipleFiles(
    override val project: Project,
    val product: ProductProfile,
    private val generationInput: GenerationInput,
    private val disposable: Disposable,
    override val articleIds: List<String>,
    override val startInstant: Instant,
    private val scope: CoroutineScope,
) : CompilationRequest {

    /**
     * Generated on first access and then cached, so every read returns the same UUID for this
     * request.
     */
    override val id: UUID by lazy { UUID.randomUUID() }

    /**
     * Read under a read action when needed, computed once and reused.
     */
    override val productId: String by lazy {
        readActionIfNeeded {
            product.id
        }
    }

    override fun generate(
        indicator: ProgressIndicator,
        settings: TextCheckerAvailability,
        isForPreview: Boolean,
    ): CompletableFuture<DisposableValue<CompilationResults>> {

        // Returned before any work runs; only the launched coroutine completes it, with either the
        // result or the thrown error.
        val futureResult: CompletableFuture<DisposableValue<CompilationResults>> = CompletableFuture()
        scope.launch {
            try {
                // The starter stopper gets the same future the coroutine completes.
                val starterStopper = createStarterStopper(
                    futureResult = futureResult,
                    options = createGenerationOptions(
                        isForPreview = isForPreview,
                        settings = settings,
                        product = product,
                    )
                )

                val result = doGenerate(
                    indicator = indicator,
                    isForPreview = isForPreview,
                    starerStopper = starterStopper,
                )
                futureResult.complete(result)
            }
            catch (t: Throwable) {
                futureResult.completeExceptionally(t)
            }
        }
        return futureResult
    }

    private suspend fun doGenerate(
        indicator: ProgressIndicator,
        isForPreview: Boolean,
        starerStopper: StarterStopper,
    ): DisposableValue<CompilationResults> {

        // Built under a read action when needed, as with productId.
        val compiler = readActionIfNeeded {
            ProductCompiler(
                starerStopper,
                product,
                isForPreview,
            )
        }

        // This is the only cancellation check in doGenerate; the later stages run without one.
        indicator.checkCanceled()
        reportProgress(indicator, 
            progress = 0.2,
            text = "Compiling topics.",
        )
        // Each article promise is awaited in turn inside runCatching, so one failing article does
        // not abort the request. For example, ids a and b where b throws give the map {a: success,
        // b: failure}.
        val tocIndex = compiler.promiseCompilePreviewArticles(
            generationInput,
            articleIds,
        ).mapValues {
            runCatching {
                it.value.await()
            }
        }

        reportProgress(indicator, 
            progress = 0.75,
            text = "Compiling TOC data.",
        )
        // Unlike the article promises, a failure here or in config.json propagates and fails the
        // whole future.
        val tocData = compiler.promiseHelpToc(
            generationInput,
        ).await()

        reportProgress(indicator, 
            progress = 0.85,
            text = "Assembling config.json.",
        )
        val configJson = compiler.promiseConfigJson(generationInput).await()

        reportProgress(indicator, 
            progress = 0.9,
            text = "Collecting errors",
        )
        // a topic that failed to compile is reported as an internal problem located at its id
        val problems = tocIndex.flatMap { kv ->
            kv.value.fold(
                onSuccess = { result ->  result.problems.problemsList },
                onFailure = { listOf(RuntimeProblem.fromTemplateWithReadyLocation(ProblemId.Internal.INT004, kv.key)) }
            )
        }.toMutableSet().apply {
            // The set drops duplicate problems. Compiler-wide generation problems are added after
            // the per-topic ones, and toList keeps that insertion order.
            addAll(compiler.generationProblems.allProblems)
        }

        val res = CompilationResults(
            request = this,
            generationInput = generationInput,
            articles = tocIndex,
            configJson = configJson,
            helpToc = tocData,
            errors = problems.toList(),
        )
        // The results are tied to the disposable supplied at construction.
        return DisposableValue(disposable, res)
    }
}
