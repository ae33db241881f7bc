/*
 * Kotlin extensions for JCEF browsers: an "about" scheme check and JavaScript execution with the
 * given source URL.
 */
package stardust.ui.instantPreview

import com.intellij.ui.jcef.JBCefBrowserBase

import java.net.URI

import org.cef.browser.CefBrowser
import org.intellij.lang.annotations.Language

@JvmName("isAboutUri")
fun URI.isAboutUri(): Boolean {
  return "about" == this.scheme
}

@JvmName("executeJavaScript")
fun JBCefBrowserBase.executeJavaScript(@Language("JavaScript") code: String, url: String) {
  cefBrowser.executeJavaScript(code, url)
}

@JvmName("executeJavaScript")
fun CefBrowser.executeJavaScript(@Language("JavaScript") code: String, url: String) {
  // Passes 0 as the starting line number for the script.
  executeJavaScript(code, url, 0)
}
