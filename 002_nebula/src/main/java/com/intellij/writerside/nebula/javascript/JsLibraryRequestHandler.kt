package com.intellij.writerside.nebula.javascript

import com.intellij.writerside.nebula.util.FrontendBundle
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.net.URI
import java.util.zip.ZipInputStream
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefRequestHandlerAdapter
import org.cef.handler.CefResourceRequestHandler
import org.cef.misc.BoolRef
import org.cef.network.CefRequest

/**
 * Serves the pages and scripts of the JavaScript libraries: requests to [ORIGIN] are answered from
 * the classpath under `/javascript`; all other requests are left to the browser.
 */
class JsLibraryRequestHandler : CefRequestHandlerAdapter() {

  override fun getResourceRequestHandler(
    browser: CefBrowser?,
    frame: CefFrame?,
    request: CefRequest?,
    isNavigation: Boolean,
    isDownload: Boolean,
    requestInitiator: String?,
    disableDefaultHandling: BoolRef?,
  ): CefResourceRequestHandler? {
    val url = request?.url ?: return null
    if (!url.startsWith("$ORIGIN/")) return null
    return ResourceRequestHandler(URI(url))
  }

  companion object {
    const val ORIGIN: String = "http://js-library.localhost"

    /**
     * The web help application's stylesheet, `app.css` of the bundled offline frontend, for the
     * library pages to look like the help pages; empty when the bundle holds none. Each read takes
     * it from the bundle anew.
     */
    val APP_CSS_STREAM: InputStream
      get() = ZipInputStream(FrontendBundle.appJsBuild.openStream()).use { zip ->
        while (true) {
          val entry = zip.nextEntry ?: break
          if (!entry.isDirectory && entry.name.substringAfterLast('/') == "app.css") {
            return ByteArrayInputStream(zip.readAllBytes())
          }
        }
        ByteArrayInputStream(ByteArray(0))
      }
  }
}

/**
 * The stream's text, read as UTF-8 and changed by [transform]; this stream is read to its end and
 * closed.
 */
internal fun InputStream.mapUtf8(transform: (String) -> String): InputStream {
  val text = use { it.readAllBytes().toString(Charsets.UTF_8) }
  return ByteArrayInputStream(transform(text).toByteArray(Charsets.UTF_8))
}
