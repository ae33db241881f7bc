/*
 * Exposes the bundled Prism stylesheet as UTF-8 text, read from resources on each access.
 */
package com.intellij.writerside.nebula.javascript

class PrismJs(provider: Provider) : JsLibrary(provider) {
  companion object {
    val css: String
      get() = PrismJs::class.java.getResource("/javascript/prism/prism.css")!!.readBytes().toString(Charsets.UTF_8)
  }
}
