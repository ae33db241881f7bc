/*
 * Carries the TOC JSON as a string field, so Gson escapes it.
 */
package com.intellij.writerside.http

data class PreviewUpdateTocCommandJson(
  val tocJson: String,
) : PreviewCommandJson {
  override val type: String = "update_toc"
}
