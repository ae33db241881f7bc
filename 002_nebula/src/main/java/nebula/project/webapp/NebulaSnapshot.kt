package nebula.project.webapp

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.writerside.nebula.services.HelpSolutionProvider
import com.intellij.writerside.nebula.services.NebulaHelpSolutionWrapper
import com.intellij.writerside.nebula.text.TextCheckerAvailability
import java.time.Instant
import java.util.concurrent.CompletableFuture
import nebula.core.compiler.ArticleWebNames
import nebula.core.compiler.GenerationInput
import nebula.core.compiler.GenerationInputImpl
import nebula.core.config.product.ProductProfile
import nebula.util.readActionIfNeeded
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

private val LOG by lazy { logger<NebulaSnapshot>() }

/**
 * A fixed view of one product: a help solution of its own, not tracked by [HelpSolutionProvider],
 * and the product's generation input (articles and web names) built from it.
 *
 * The solution is loaded on a pooled thread on first use, reporting to the given indicator, which
 * may cancel it. Disposing the snapshot closes the solution and disposes every result still held.
 */
class NebulaSnapshot internal constructor(
  val project: Project,
  val productId: String,
  private val progressIndicator: ProgressIndicator,
  val isForPreview: Boolean,
  private val provider: HelpSolutionProvider,
) : Disposable {

  /**
   * Product and input of the loaded solution.
   */
  private class Loaded(val product: ProductProfile, val input: GenerationInput)

  private var solutionWrapper: NebulaHelpSolutionWrapper? = null
  private var isDisposed = false

  init {
    // Closing the project disposes the provider, and with it any snapshot still open.
    Disposer.register(provider, this)
  }

  private val loaded: CompletableFuture<Loaded> by lazy {
    val future = CompletableFuture<Loaded>()
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        future.complete(load())
      }
      catch (t: Throwable) {
        future.completeExceptionally(t)
      }
    }
    future
  }

  private fun load(): Loaded {
    reportProgress(progressIndicator, 0.1, "Loading the help solution.")
    val wrapper = provider.untrackedHelpSolutionWrapperForGeneration
    synchronized(this) {
      // A snapshot disposed while its solution was loading closes the solution at once.
      if (isDisposed) {
        wrapper.close()
        throw IllegalStateException("Snapshot of '$productId' was disposed while loading")
      }
      solutionWrapper = wrapper
    }

    val product = readActionIfNeeded { wrapper.solution.getProductById(productId) }
                  ?: throw IllegalArgumentException("No instance with id '$productId' in the help solution")
    wrapper.setCurrentProduct(productId)

    reportProgress(progressIndicator, 0.5, "Collecting topics.")
    val input = readActionIfNeeded { GenerationInputImpl.createForProduct(product, isForPreview) }
    reportProgress(progressIndicator, 1.0, "Topics collected.")
    return Loaded(product, input)
  }

  /**
   * Web names of all articles of the product, known once the solution is loaded.
   */
  val articleWebNames: Promise<ArticleWebNames>
    get() {
      val promise = AsyncPromise<ArticleWebNames>()
      loaded.whenComplete { result, error ->
        if (error != null) promise.setError(error) else promise.setResult(result.input.articleWebNames)
      }
      return promise
    }

  /**
   * Compiles the articles of the product one after another and hands each article's results to
   * [consumer], always from one thread at a time and in the order of the input. Articles that
   * failed to compile are logged and skipped. Each article's results are disposed once the
   * consumer returns.
   *
   * The returned stage completes after the last article, or fails with the first error of
   * loading, compiling or the consumer.
   */
  fun promiseAllCompilationResults(
    progress: ProgressIndicator,
    settings: TextCheckerAvailability,
    consumer: (CompilationResults) -> Unit,
  ): CompletableFuture<Unit> {
    return loaded.thenCompose { state ->
      val articleIds = readActionIfNeeded { state.input.articles.map { it.id } }
      var chain: CompletableFuture<Unit> = CompletableFuture.completedFuture(Unit)
      for (articleId in articleIds) {
        chain = chain.thenCompose {
          progress.checkCanceled()
          compileOne(state, articleId, progress, settings)
        }.thenApply { results ->
          try {
            val failure = results.data.articles.values.firstNotNullOfOrNull { it.exceptionOrNull() }
            if (failure == null) {
              consumer(results.data)
            }
            else {
              LOG.debug("Article '$articleId' of '$productId' failed to compile, skipped", failure)
            }
          }
          finally {
            Disposer.dispose(results)
          }
        }
      }
      chain
    }
  }

  private fun compileOne(
    state: Loaded,
    articleId: String,
    progress: ProgressIndicator,
    settings: TextCheckerAvailability,
  ): CompletableFuture<DisposableValue<CompilationResults>> {
    // Results are tied to a disposable of their own under the snapshot, so disposing them leaves
    // the snapshot open.
    val resultsDisposable = Disposer.newDisposable()
    Disposer.register(this, resultsDisposable)
    return CompilationRequest.create(
      project,
      state.product,
      state.input,
      resultsDisposable,
      articleId,
      Instant.now(),
    ).generate(progress, settings, isForPreview)
  }

  override fun dispose() {
    val wrapper = synchronized(this) {
      isDisposed = true
      solutionWrapper.also { solutionWrapper = null }
    }
    wrapper?.close()
  }
}
