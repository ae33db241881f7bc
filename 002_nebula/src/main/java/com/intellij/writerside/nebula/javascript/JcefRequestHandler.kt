package com.intellij.writerside.nebula.javascript

import com.intellij.openapi.diagnostic.Logger
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefCallback
import org.cef.handler.CefRequestHandlerAdapter
import org.cef.handler.CefResourceHandler
import org.cef.handler.CefResourceRequestHandler
import org.cef.handler.CefResourceRequestHandlerAdapter
import org.cef.misc.BoolRef
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse
import org.cef.network.CefURLRequest
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.net.URI
import java.util.concurrent.atomic.AtomicInteger

class JcefRequestHandler(private val LOG: Logger) : CefRequestHandlerAdapter() {
    /**
     * Counts loads that have started but not completed, shared by every per-request handler this
     * instance creates.
     */
    private val counter = AtomicInteger()

    override fun getResourceRequestHandler(
        browser: CefBrowser?,
        frame: CefFrame?,
        request: CefRequest?,
        isNavigation: Boolean,
        isDownload: Boolean,
        requestInitiator: String?,
        disableDefaultHandling: BoolRef?
    ): CefResourceRequestHandler {
        // Guarded so the request dump is built only when debug logging is on.
        if (LOG.isDebugEnabled)
            LOG.debug("getResourceRequestHandler: ${request.dump()} - isNavigation: $isNavigation, isDownload: $isDownload, requestInitiator: $requestInitiator")

        return object : CefResourceRequestHandlerAdapter() {
            override fun onBeforeResourceLoad(
                browser: CefBrowser?,
                frame: CefFrame?,
                request: CefRequest?
            ): Boolean {
                val newCounter = counter.incrementAndGet()
                if (LOG.isDebugEnabled)
                    LOG.debug("onBeforeResourceLoad: ${frame.dump()} ${request.dump()} - counter: $newCounter")


                return false // not canceled
            }

            override fun onResourceLoadComplete(
                browser: CefBrowser?,
                frame: CefFrame?,
                request: CefRequest?,
                response: CefResponse?,
                status: CefURLRequest.Status?,
                receivedContentLength: Long
            ) {
                val responseStatusCode = response?.status
                // The decrement happens inside this string, which is built on every call
                // regardless of log level. Moving it under a debug guard would leave the counter
                // only growing.
                val logMessage =
                    "onResourceLoadComplete: ${frame?.dump()} ${request?.dump()} - status: ${status}, received: $receivedContentLength bytes, counter: ${counter.decrementAndGet()}, Resource URL: ${request?.url}, Response status code: $responseStatusCode"

                // A null response counts as non-200. Only image URLs escalate to error level;
                // other failures stay at debug.
                if (responseStatusCode != 200) {
                    if (request?.url?.isImageRequest == true) {
                        LOG.error(logMessage)
                    } else {
                        LOG.debug(logMessage)
                    }
                } else {
                    LOG.debug(logMessage)
                }
            }

            override fun onResourceResponse(
                browser: CefBrowser?,
                frame: CefFrame?,
                request: CefRequest?,
                response: CefResponse?
            ): Boolean {
                if (LOG.isDebugEnabled)
                    LOG.debug("onResourceResponse: ${frame.dump()} ${request.dump()} ")

                return false // allow further processes
            }

            override fun getResourceHandler(
                browser: CefBrowser?,
                frame: CefFrame?,
                request: CefRequest?
            ): CefResourceHandler? {
                val url = request?.url
                return if (url != null && url.isImageRequest && isLocalFile(url)) {
                    LocalResourceHandler(LOG)
                } else {
                    null
                }
            }
        }
    }

    /**
     * A new instance serves each request. processRequest sets the fields that getResponseHeaders
     * and readResponse later read, so it must succeed before those are called.
     */
    class LocalResourceHandler(private val LOG: Logger) : CefResourceHandler {
        private var inputStream: InputStream? = null
        private var contentLength: Long = 0
        /**
         * Stays text/plain until processRequest resolves a file.
         */
        private var mimeType: String = "text/plain"

        override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
            val requestUrl = request.url

            return try {
                // Resolve the file behind the file:// URL
                val uri = URI(requestUrl)
                // File(URI) throws unless the URI is an absolute file URI without authority, query
                // or fragment. The catch below logs the exception and fails the request.
                val file = File(uri)

                if (file.exists() && file.isFile) {
                    inputStream = BufferedInputStream(FileInputStream(file))
                    contentLength = file.length()
                    mimeType = getMimeType(file.absolutePath)

                    // Signals that headers are ready, so the browser moves on to
                    // getResponseHeaders.
                    callback.Continue()
                    true
                } else {
                    false // File not found
                }
            } catch (e: Exception) {
                LOG.error(e)
                false
            }
        }

        override fun getResponseHeaders(response: CefResponse?, responseLength: IntRef?, redirectUrl: StringRef?) {
            response?.status = 200
            response?.setMimeType(mimeType)
            // IntRef holds an Int, so the Long length is narrowed.
            responseLength?.set(contentLength.toInt())
        }

        override fun readResponse(
            dataOut: ByteArray?,
            bytesToRead: Int,
            bytesRead: IntRef?,
            callback: CefCallback?
        ): Boolean {
            // With no buffer nothing can be read, so the response ends.
            dataOut ?: return false

            // A stream that was never opened reads as -1, which also ends the response.
            val bytesReadNow = inputStream?.read(dataOut, 0, bytesToRead) ?: -1
            // End of file: closes the stream and returns false, which tells the browser the
            // response is complete.
            if (bytesReadNow == -1) {
                inputStream?.close()
                return false
            }
            bytesRead?.set(bytesReadNow)
            return bytesReadNow > 0
        }

        override fun cancel() {
            inputStream?.close()
        }

        /**
         * Chooses the type from the extension, ignoring case, so photo.JPEG maps to image/jpeg. An
         * unlisted extension gives application/octet-stream.
         */
        private fun getMimeType(filePath: String): String {
            return when {
                filePath.endsWith(".png", ignoreCase = true) -> "image/png"
                filePath.endsWith(".jpg", ignoreCase = true) || filePath.endsWith(
                    ".jpeg",
                    ignoreCase = true
                ) -> "image/jpeg"

                filePath.endsWith(".gif", ignoreCase = true) -> "image/gif"
                filePath.endsWith(".bmp", ignoreCase = true) -> "image/bmp"
                filePath.endsWith(".svg", ignoreCase = true) -> "image/svg+xml"
                filePath.endsWith(".webp", ignoreCase = true) -> "image/webp"
                else -> "application/octet-stream"
            }
        }
    }

    companion object {
        /**
         * Used only by isImageRequest. getMimeType keeps its own list, so the two must be changed
         * together.
         */
        private val imageExtensions = listOf(".png", ".jpg", ".jpeg", ".svg", ".gif", ".bmp", ".webp")

        private fun CefRequest?.dump(): String {
            return if (this == null) "<null>" else "$method@$url"
        }

        private fun CefFrame?.dump(): String {
            return if (this == null) "<null>" else "[F:${identifier}]"
        }

        val String.isImageRequest: Boolean
            get() = imageExtensions.any { endsWith(it, ignoreCase = true) }

        private fun isLocalFile(url: String): Boolean = url.startsWith("file://")
    }
}
