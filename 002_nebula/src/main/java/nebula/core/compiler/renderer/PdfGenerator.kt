package nebula.core.compiler.renderer

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.ui.jcef.JBCefBrowser
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefPdfPrintCallback
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefLoadHandlerAdapter
import org.cef.misc.CefPdfPrintSettings
import org.cef.network.CefRequest

/**
 * The logger is created lazily, on its first use.
 */
private val logger: Logger by lazy { logger<PdfGenerator>() }

/**
 * Prints this browser to PDF, in a suspend function
 * @see CefBrowser.printToPDF
 */
private suspend fun CefBrowser.printToPdf(path: Path, printSettings: CefPdfPrintSettings) =
    suspendCancellableCoroutine<String> { continuation ->
        printToPDF(path.toString(), printSettings, object : CefPdfPrintCallback {
            // Exactly one resume happens for each callback, so the suspended caller always
            // resumes, whether printing succeeded or failed.
            override fun onPdfPrintFinished(callbackPath: String, success: Boolean) {
                if (success) {
                    continuation.resume(callbackPath)
                } else {
                    // A failed print is raised in the caller as a RuntimeException that carries
                    // the reported path.
                    continuation.resumeWithException(RuntimeException("Cannot print to PDF at $callbackPath"))
                }
            }
        })
    }

/**
 * Creates a [CefLoadHandlerAdapter] implementation via extension function on JBCefBrowser
 */
private fun JBCefBrowser.createLoadHandler(asyncResult: CompletableFuture<CefBrowser>): CefLoadHandlerAdapter =
    object : CefLoadHandlerAdapter() {
        // Removing the handler makes the first load end or error settle the result only once.
        private fun disposeHandler() {
            jbCefClient.removeLoadHandler(this, cefBrowser)
        }

        override fun onLoadEnd(browser: CefBrowser, frame: CefFrame, httpStatusCode: Int) {
            logger.debug { "$this: onLoadEnd: status code: $httpStatusCode" }

            // The handler is removed before completing, so later loads cannot complete the same
            // future again.
            disposeHandler()
            asyncResult.complete(browser)
        }

        override fun onLoadError(
            browser: CefBrowser?,
            frame: CefFrame,
            errorCode: CefLoadHandler.ErrorCode,
            errorText: String,
            failedUrl: String
        ) {
            logger.debug { "$this: onLoadError: code: $errorCode, url: $failedUrl, error: $errorText" }

            disposeHandler()
            // The future fails before the browser is closed, so the waiter learns the reason even
            // if closing has side effects.
            asyncResult.completeExceptionally(IllegalStateException("Browser load failed: $errorText"))
            // The browser may be null here, and then nothing is closed.
            browser?.close(true)
        }

        override fun onLoadStart(
            browser: CefBrowser,
            frame: CefFrame,
            transitionType: CefRequest.TransitionType
        ) {
            logger.debug { "$this: onLoadStart: transition: $transitionType" }
        }
    }
