/*
 * Serves bundled classpath resources under /javascript to the embedded Chromium browser.
 * processRequest opens the resource and, for HTML, injects the app stylesheet. getResponseHeaders
 * then reports 200 with a MIME type chosen by extension, or 404 if nothing was opened.
 * readResponse streams bytes until end of stream and then closes the stream. The input field is
 * shared by these calls, so processRequest must run before the other two.
 */
package com.intellij.writerside.nebula.javascript

import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.net.URI
import java.nio.file.Paths
import kotlin.io.path.extension

import org.cef.callback.CefCallback
import org.cef.handler.CefResourceHandler
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse

internal class ResourceHandler(private val uri: URI) : CefResourceHandler {

  var input: InputStream? = null

  override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
    // Each "/.." becomes "/", so "/a/../b.js" maps to "/javascript/a//b.js".
    val resourcePath = "/javascript" + uri.path.replace("/..", "/")
    input = this@ResourceHandler::class.java.getResource(resourcePath)?.openStream()

    if (Paths.get(resourcePath).extension.equals("html", ignoreCase = true)) {
      input = input?.mapUtf8 {
        // Swaps the placeholder style block for the contents of APP_CSS_STREAM.
        it.replace(
          "<style>/*app.css*/</style>",
          "<style>" + (JsLibraryRequestHandler.APP_CSS_STREAM.readAllBytes()?.toString(Charsets.UTF_8) ?: "") + "</style>"
        )
      }
    }

    callback.Continue()
    return true
  }

  override fun getResponseHeaders(response: CefResponse, responseLength: IntRef?, redirectUrl: StringRef?) {
    response.status = if (input != null) {
      // The extension is taken from the request path, so unknown extensions are served as
      // text/plain.
      response.mimeType = when (File(uri.path).extension.lowercase()) {
        "js" -> "text/javascript"
        "mjs" -> "text/javascript"
        "html" -> "text/html"
        else -> "text/plain"
      }
      200
    } else 404
  }

  override fun readResponse(dataOut: ByteArray, bytesToRead: Int, bytesRead: IntRef?, callback: CefCallback?): Boolean {
    val input = input ?: throw FileNotFoundException()
    val readB = input.read(dataOut, 0, bytesToRead)
    // A negative count marks end of stream: report zero bytes, close the stream and return false
    // to end the response.
    if (readB >= 0) {
      bytesRead?.set(readB)
    } else {
      bytesRead?.set(0)
      input.close()
      return false
    }
    return true
  }

  override fun cancel() {
    input?.close()
  }

}
