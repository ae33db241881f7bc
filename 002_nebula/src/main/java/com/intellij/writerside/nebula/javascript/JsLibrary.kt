package com.intellij.writerside.nebula.javascript

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.intellij.ui.jcef.JBCefApp
import com.intellij.ui.jcef.JBCefBrowser
import com.intellij.ui.jcef.JBCefBrowserBuilder
import com.intellij.ui.jcef.JBCefJSQuery
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.reflect.KClass
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefLoadHandlerAdapter

/**
 * A JavaScript library run in an off-screen browser. Each library has a host page of its own,
 * `/javascript/<name>/index.html` on the classpath (the name is the class name without "Js", in
 * lower case), served by [JsLibraryRequestHandler]; the page loads the library's scripts.
 *
 * The browser is opened on the first evaluation and kept for the life of the application. Where
 * the browser runtime is not supported, every evaluation fails with that reason.
 */
abstract class JsLibrary(private val provider: Provider) {

  private val name: String = javaClass.simpleName.removeSuffix("Js").lowercase()

  private val session: CompletableFuture<Session> by lazy {
    provider.openSession("${JsLibraryRequestHandler.ORIGIN}/$name/index.html")
  }

  /**
   * Evaluates the expression [code] on the library's page, awaiting it when it gives a promise.
   * The stage fails when the expression throws.
   */
  protected fun jsEval(code: String): CompletionStage<JsResult> =
    session.thenCompose { it.evaluate(code) }
      .thenApply { result ->
        result.error?.let { throw JsEvaluationException(it) }
        result
      }

  /**
   * Like [jsEval], but an exception thrown by the expression comes back as [JsResult.error]
   * instead of failing the stage.
   */
  protected fun jsEvalCatching(code: String): CompletionStage<JsResult> =
    session.thenCompose { it.evaluate(code) }

  /**
   * A JavaScript string literal holding [text], with quotes, backslashes and line breaks escaped.
   */
  protected fun jsString(text: String): String = JsonPrimitive(text).toString()

  class JsEvaluationException(val error: JsResult.JsError) : RuntimeException(error.toString())

  /**
   * Creates each library once and opens the browsers they evaluate in.
   */
  class Provider {
    private val libraries = ConcurrentHashMap<KClass<out JsLibrary>, JsLibrary>()

    /**
     * The one instance of the library class, created on first request through its constructor
     * that takes a [Provider].
     */
    operator fun <T : JsLibrary> get(libraryClass: KClass<T>): T {
      val library = libraries.computeIfAbsent(libraryClass) {
        it.java.getConstructor(Provider::class.java).newInstance(this)
      }
      return libraryClass.java.cast(library)
    }

    /**
     * Opens an off-screen browser on [pageUrl]; the future completes once the page has loaded.
     */
    internal fun openSession(pageUrl: String): CompletableFuture<Session> {
      if (!JBCefApp.isSupported()) {
        return CompletableFuture.failedFuture(
          IllegalStateException("JCEF is not supported in this environment, JavaScript libraries cannot run"))
      }
      return try {
        val browser = JBCefBrowserBuilder()
          .setOffScreenRendering(true)
          .setCreateImmediately(true)
          .build()
        // The query is created before the page loads, so the page can answer through it.
        val session = Session(browser, JBCefJSQuery.create(browser))
        val loaded = CompletableFuture<Session>()
        browser.jbCefClient.addRequestHandler(JsLibraryRequestHandler(), browser.cefBrowser)
        browser.jbCefClient.addLoadHandler(object : CefLoadHandlerAdapter() {
          override fun onLoadEnd(cefBrowser: CefBrowser, frame: CefFrame, httpStatusCode: Int) {
            if (!frame.isMain) return
            if (httpStatusCode == 200) loaded.complete(session)
            else loaded.completeExceptionally(IllegalStateException("$pageUrl: status $httpStatusCode"))
          }

          override fun onLoadError(
            cefBrowser: CefBrowser?,
            frame: CefFrame,
            errorCode: CefLoadHandler.ErrorCode,
            errorText: String,
            failedUrl: String,
          ) {
            if (frame.isMain) loaded.completeExceptionally(IllegalStateException("$failedUrl: $errorText"))
          }
        }, browser.cefBrowser)
        browser.loadURL(pageUrl)
        loaded
      }
      catch (e: Exception) {
        CompletableFuture.failedFuture(e)
      }
    }
  }

  /**
   * A loaded page and the query its scripts answer through. Each evaluation has a number; the page
   * sends back `{id, value}` or `{id, error: {name, message}}` as JSON.
   */
  internal class Session(private val browser: JBCefBrowser, private val query: JBCefJSQuery) {
    private val nextId = AtomicInteger()
    private val pending = ConcurrentHashMap<Int, CompletableFuture<JsResult>>()

    init {
      query.addHandler { answer ->
        receive(answer)
        null
      }
    }

    fun evaluate(code: String): CompletableFuture<JsResult> {
      val id = nextId.incrementAndGet()
      val result = CompletableFuture<JsResult>()
      pending[id] = result
      val script = """
        (async () => (
        $code
        ))().then(
          (value) => { const answer = JSON.stringify({ id: $id, value: value == null ? null : String(value) }); ${query.inject("answer")} },
          (error) => { const answer = JSON.stringify({ id: $id, error: { name: String((error && error.name) || "Error"), message: error && error.message != null ? String(error.message) : null } }); ${query.inject("answer")} }
        );
      """.trimIndent()
      browser.cefBrowser.executeJavaScript(script, browser.cefBrowser.url, 0)
      return result
    }

    private fun receive(answer: String) {
      val json = JsonParser.parseString(answer).asJsonObject
      val result = pending.remove(json.get("id").asInt) ?: return
      val error = json.getObjectOrNull("error")?.let {
        JsResult.JsError(it.getStringOrNull("name") ?: "Error", it.getStringOrNull("message"))
      }
      result.complete(JsResult(json.getStringOrNull("value"), error))
    }

    private fun JsonObject.getObjectOrNull(key: String): JsonObject? =
      get(key)?.takeIf(JsonElement::isJsonObject)?.asJsonObject

    private fun JsonObject.getStringOrNull(key: String): String? =
      get(key)?.takeIf { !it.isJsonNull }?.asString
  }

  companion object {
    val provider: Provider = Provider()
  }
}

/**
 * The text with every block from [start] to the next [end] removed, both included; a block left
 * open runs to the end of the text.
 */
internal fun String.withoutBlocks(start: String, end: String): String = buildString {
  var position = 0
  while (true) {
    val blockStart = this@withoutBlocks.indexOf(start, position)
    if (blockStart < 0) {
      append(this@withoutBlocks, position, this@withoutBlocks.length)
      break
    }
    append(this@withoutBlocks, position, blockStart)
    val blockEnd = this@withoutBlocks.indexOf(end, blockStart + start.length)
    if (blockEnd < 0) break
    position = blockEnd + end.length
  }
}
