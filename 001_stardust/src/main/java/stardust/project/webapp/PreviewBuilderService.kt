/*
 * The preview builder of a help solution, with its preview URI template and a lazily created logger.
 */
package stardust.project.webapp

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.Disposer
import com.intellij.util.io.URLUtil
import com.intellij.util.messages.Topic
import com.intellij.writerside.nebula.services.HelpSolutionProvider
import com.intellij.writerside.nebula.util.ArticleUId
import com.intellij.writerside.settings.WritersideSettings
import java.net.URI
import java.text.MessageFormat
import java.time.Instant
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.future.await
import nebula.core.compiler.GenerationInputImpl
import nebula.core.compiler.RuntimeProblem
import nebula.core.compiler.renderer.startingPage.section.SectionPageData
import nebula.project.webapp.CompilationRequest
import nebula.project.webapp.CompilationResults
import nebula.project.webapp.DisposableValue
import nebula.util.Utils
import nebula.util.readActionIfNeeded
import org.jetbrains.ide.BuiltInServerManager
import stardust.project.HelpSolution

/**
 * Contains the URI template for the preview.
 */
private const val PREVIEW_URI_TEMPLATE = "http://localhost:{0}/{1}/preview/{2}"

private val LOG: Logger by lazy { Logger.getInstance(PreviewBuilderService::class.java) }

private const val CONFIG_JSON = "config.json"
private const val HELP_TOC_JSON = "HelpTOC.json"

/**
 * Builds the pages of the solution's preview: compiles topics of an instance on request, serves the
 * compiled HTML and JSON files the preview web app asks for, and keeps the instance-wide files
 * (config.json, HelpTOC.json and the section starting pages) of the last build, so live reload can
 * tell whether they changed. Listeners of [PreviewGenerationListener.TOPIC] on the solution's message
 * bus learn when a topic's build starts and ends.
 */
class PreviewBuilderService(private val solution: HelpSolution) {

  interface PreviewGenerationListener {
    fun generationStarted(articleId: String)

    fun generationComplete(articleId: String, timeSpent: Long, problems: List<RuntimeProblem>)

    companion object {
      @JvmField
      val TOPIC: Topic<PreviewGenerationListener> =
        Topic.create("Writerside preview generation", PreviewGenerationListener::class.java)
    }
  }

  private val jsonDataHelper = JsonDataHelper()

  /**
   * config.json of the last build, or null before the first one.
   */
  @Volatile
  var cachedConfigJson: String? = null
    private set

  /**
   * HelpTOC.json of the last build that produced a TOC, or null before it.
   */
  @Volatile
  var cachedHelpTocJson: String? = null
    private set

  /**
   * Section starting page data of the last builds, by resource name ("starting-page-<name>.json").
   */
  private val cachedStartingPages = ConcurrentHashMap<String, String>()

  /**
   * The section starting page data of a topic, given by its id or its web name; null when the
   * topic has none or has not been built yet.
   */
  fun getCachedStartingPage(helpId: String): String? = cachedStartingPages[Utils.jsonIdFromTopicId(helpId)]

  /**
   * The address at which the built-in web server shows the preview of the web page.
   */
  fun getUriForCompiledData(solution: HelpSolution, articleWebName: String): URI =
    URI.create(MessageFormat.format(PREVIEW_URI_TEMPLATE,
                                    BuiltInServerManager.getInstance().port.toString(),
                                    URLUtil.encodeURIComponent(solution.name),
                                    URLUtil.encodeURIComponent(articleWebName)))

  /**
   * The text of one file of the current instance's preview: a topic's HTML page, config.json,
   * HelpTOC.json or a section starting page's data. A topic page is built anew; the JSON files come
   * from the last build, and when there was none yet the instance's start page is built first.
   * The value is null when there is no current instance or no such file.
   */
  fun promiseCompiledText(fileName: String, indicator: ProgressIndicator): CompletableFuture<DisposableValue<String?>> {
    val productId = readActionIfNeeded { solution.currentProduct?.id?.stringValue }
                    ?: return DisposableValue.promiseData(null)
    val promise: CompletableFuture<DisposableValue<String?>> = when {
      fileName.endsWith(".html") -> compile(productId, listOf(fileName), indicator, null).thenApply { results ->
        results.map { compiled -> compiled.articles.values.firstOrNull()?.getOrNull()?.render }
      }
      fileName.endsWith(".json") -> {
        val cached = cachedJson(fileName)
        if (cached != null || (cachedConfigJson != null && fileName != HELP_TOC_JSON)) {
          DisposableValue.promiseData(cached)
        }
        else {
          compileStartPage(productId, indicator).thenApply { results -> results.map { cachedJson(fileName) } }
        }
      }
      else -> DisposableValue.promiseData(null)
    }
    return promise.exceptionallyCompose { e ->
      // A page that names no topic of the instance (or an instance without topics) is no such file.
      if (((e as? CompletionException)?.cause ?: e) is NoSuchElementException) DisposableValue.promiseData(null)
      else CompletableFuture.failedFuture(e)
    }
  }

  /**
   * Builds the given topics of the instance [productId] in one run and returns the results; the
   * caller disposes them. Topics whose web names are unknown in the instance are left out.
   */
  suspend fun promiseCompilationResults(
    productId: String,
    articles: List<ArticleUId>,
    indicator: ProgressIndicator,
  ): DisposableValue<CompilationResults> = coroutineScope {
    compile(productId, articles.map { it.articleWebName }, indicator, this).await()
  }

  private fun cachedJson(fileName: String): String? = when (fileName) {
    CONFIG_JSON -> cachedConfigJson
    HELP_TOC_JSON -> cachedHelpTocJson
    else -> cachedStartingPages[fileName]
  }

  /**
   * Builds the instance's start page, or its first topic when it has none, for the instance-wide
   * files every build produces.
   */
  private fun compileStartPage(productId: String, indicator: ProgressIndicator): CompletableFuture<DisposableValue<CompilationResults>> {
    val webName = readActionIfNeeded {
      val nebula = HelpSolutionProvider.getInstance(solution.ideaProject).helpSolutionInstance
      nebula.use { wrapper ->
        val product = wrapper.solution.getProductById(productId) ?: return@use null
        val input = GenerationInputImpl.createForProduct(product, true)
        val startPage: String? = product.startingPageId?.takeIf { input.findArticleForId(it) != null }
                                 ?: input.articles.firstOrNull()?.id
        startPage?.let { id -> input.findWebName(id) }
      }
    } ?: return CompletableFuture.failedFuture(NoSuchElementException("Instance '$productId' has no topics to build"))
    return compile(productId, listOf(webName), indicator, null)
  }

  /**
   * Compiles the topics with the given web names in the instance [productId]. The help solution the
   * build reads stays open until the results are disposed. With a [scope], all topics are built in
   * one run; without one, the first topic is built.
   */
  private fun compile(
    productId: String,
    articleWebNames: List<String>,
    indicator: ProgressIndicator,
    scope: CoroutineScope?,
  ): CompletableFuture<DisposableValue<CompilationResults>> {
    val project = solution.ideaProject
    val wrapper = HelpSolutionProvider.getInstance(project).helpSolutionInstance
    val disposable = Disposer.newDisposable("Writerside preview of '$productId'")
    Disposer.register(disposable) { wrapper.close() }
    val request = try {
      readActionIfNeeded {
        val product = wrapper.solution.getProductById(productId)
                      ?: throw IllegalArgumentException("No instance with id '$productId' in the help solution")
        val input = GenerationInputImpl.createForProduct(product, true)
        val articleIds = articleWebNames.mapNotNull { input.findFirstArticleIdForWebName(it) }.distinct()
        if (articleIds.isEmpty()) throw NoSuchElementException("No topic for $articleWebNames in instance '$productId'")
        if (scope != null) {
          CompilationRequest.create(project, product, input, disposable, articleIds, Instant.now(), scope)
        }
        else {
          CompilationRequest.create(project, product, input, disposable, articleIds.first(), Instant.now())
        }
      }
    }
    catch (e: Exception) {
      Disposer.dispose(disposable)
      return CompletableFuture.failedFuture(e)
    }

    val publisher = solution.messageBus.syncPublisher(PreviewGenerationListener.TOPIC)
    request.articleIds.forEach { publisher.generationStarted(it) }
    return request.generate(indicator, WritersideSettings.getInstance(), true).whenComplete { results, error ->
      if (results != null) {
        remember(results.data)
      }
      else {
        Disposer.dispose(disposable)
        LOG.debug("Preview build of ${request.articleIds} in '$productId' failed", error)
      }
      val timeSpent = java.time.Duration.between(request.startInstant, Instant.now()).toMillis()
      val problems = results?.data?.errors.orEmpty()
      request.articleIds.forEach { publisher.generationComplete(it, timeSpent, problems) }
    }
  }

  /**
   * Keeps the instance-wide files of a build.
   */
  private fun remember(results: CompilationResults) {
    cachedConfigJson = jsonDataHelper.toJsonText(results.configJson)
    results.helpToc?.let { cachedHelpTocJson = jsonDataHelper.toJsonText(it) }
    results.articles.values.forEach { result ->
      result.getOrNull()?.additionalData?.filterIsInstance<SectionPageData>()?.forEach { page ->
        cachedStartingPages[page.id] = page.content
      }
    }
  }
}
