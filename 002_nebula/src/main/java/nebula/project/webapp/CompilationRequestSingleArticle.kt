/*
 * Compiles one article on a pooled thread and hands the caller a CompletableFuture at once, to be
 * completed later from that thread. generate starts the work, and doGenerate chains the compiler's
 * promises in a fixed order: article, then TOC, then config.json, then the collected problems,
 * reporting progress at set fractions along the way. Each outcome, success or failure, completes
 * the same future with a DisposableValue tied to the request's disposable. makeResults fills in
 * empty defaults for any parts that were never produced.
 */
package nebula.project.webapp

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.writerside.nebula.text.TextCheckerAvailability
import nebula.core.compiler.GenerationInput
import nebula.core.compiler.ProductCompiler
import nebula.core.compiler.RenderedArticle
import nebula.core.compiler.RuntimeProblem
import nebula.core.config.product.ConfigJson
import nebula.core.config.product.ProductProfile
import nebula.core.config.toc.HelpToc
import nebula.util.readActionIfNeeded
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CompletableFuture

/**
 * A compilation request for a single article of a product.
 */
internal class CompilationRequestSingleArticle(
  override val project: Project,
  private val product: ProductProfile,
  private val generationInput: GenerationInput,
  private val disposable: Disposable,
  articleId: String,
  override val startInstant: Instant,
) : CompilationRequest {

  override val articleIds: List<String> = listOf(articleId)

  /**
   * Created lazily on first read and then cached, so every later read of this instance returns the
   * same value.
   */
  override val id : UUID by lazy {
    UUID.randomUUID()
  }

  /**
   * Read once, under a read action only when needed, and then cached for later calls.
   */
  override val productId : String by lazy {
    readActionIfNeeded {
      product.id
    }
  }

  /**
   * Generates the article asynchronously.
   *
   * @param indicator A progress indicator for the operation
   * @param settings User's preferences for using a text checker.
   * @param isForPreview true if this is intended for a simpler markdown preview.
   */
  override fun generate(
    indicator: ProgressIndicator,
    settings: TextCheckerAvailability,
    isForPreview: Boolean,
  ): CompletableFuture<DisposableValue<CompilationResults>> {

    val future = CompletableFuture<DisposableValue<CompilationResults>>()

    // The generation runs on a pooled thread; the future is completed from there.
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        doGenerate(indicator, future, isForPreview, settings)
      }
      catch (err: Throwable) {
        // A throwable escaping doGenerate still completes the future, as a failed article with an
        // empty config and no TOC, so callers waiting on it do not hang.
        future.complete(DisposableValue(disposable, makeResults(Result.failure(err))))
      }
    }

    return future
  }

  /**
   * @param indicator represents operation's progress
   */
  private fun doGenerate(indicator: ProgressIndicator,
                         promise: CompletableFuture<DisposableValue<CompilationResults>>,
                         isForPreview: Boolean,
                         settings: TextCheckerAvailability) {

    val starterStopper = createStarterStopper(
      promise,
      createGenerationOptions(isForPreview, settings, product)
    )

    val compiler = readActionIfNeeded {
      ProductCompiler(starterStopper, product, isForPreview)
    }

    reportProgress(indicator, 0.2, "Compiling topic.")


    // single() cannot fail, because articleIds is built from the one constructor argument. An
    // error here completes the promise at once. The later onError may try again, but
    // CompletableFuture keeps only the first completion.
    val promisedArticle = compiler.promiseCompileOneArticle(generationInput, articleIds.single())
      .onError { err -> promise.complete(DisposableValue(disposable, makeResults(Result.failure(err)))) }

    // The TOC is requested only after the article succeeds, and it is paired with that article for
    // the next step.
    val promisedArticleAndTOC = promisedArticle.thenAsync { renderedArticle ->
      reportProgress(indicator, 0.75, "Compiling TOC data.")
      val promisedTOC = compiler.promiseHelpToc(generationInput)

      promisedTOC.then { helpToc ->
        Pair(renderedArticle, helpToc)
      }
    }

    val promisedCompletion = promisedArticleAndTOC.thenAsync { (renderedArticle, helpToc) ->
      reportProgress(indicator, 0.85, "Assembling config.json.")
      val promisedConfig = compiler.promiseConfigJson(generationInput)

      promisedConfig.then { configJson ->
        reportProgress(indicator, 0.90, "Collecting errors")
        // Merges the compiler's accumulated problems with the errors reported in config.json, and
        // listOfNotNull drops any null entries.
        val allProblems = listOfNotNull(*compiler.generationProblems.allProblems.toTypedArray(), *configJson.errors.toTypedArray())
        makeResults(Result.success(renderedArticle), configJson, helpToc,  allProblems)
      }
    }
    promisedCompletion.then {
      promise.complete(DisposableValue(disposable, it))
    }
    // Failures from the TOC or config steps end up here, which completes the promise with a failed
    // article and default parts.
    promisedCompletion.onError { err -> promise.complete(DisposableValue(disposable, makeResults(Result.failure(err)))) }
  }

  /**
   * For a failure call such as makeResults(Result.failure(e)), the result is a map of {id ->
   * failure}, an empty ConfigJson, a null TOC and an empty problem list.
   */
  private fun makeResults(
    article: Result<RenderedArticle>,
    configJson: ConfigJson? = null,
    helpToc: HelpToc? = null,
    allProblems: List<RuntimeProblem>? = null,
  ): CompilationResults {
    return CompilationResults(
      this,
      generationInput,
      mapOf(articleIds.single() to article),
      configJson
      ?: ConfigJson(emptyMap(), emptyList(), emptySet(), emptyList(), emptyList()),
      helpToc,
      allProblems ?: emptyList()
    )
  }
}
