/*
 * Describes one callback by URL and method, with any frontend elements nested inside it.
 */
package com.intellij.writerside.nebula.apidoc.gen.frontend

data class FrontendCallback(
  val url: String,
  val method: String,
  val description: String?,
  val contents: List<FrontendJson>,
) : FrontendJson
