/*
 * Full reload command; Gson omits the default null newLocation, leaving only the type.
 */
package com.intellij.writerside.http

import com.intellij.writerside.nebula.util.ArticleUId

data class PreviewReloadCommandJson(
  val newLocation: ArticleUId? = null,
) : PreviewCommandJson {
  override val type: String = "reload"
}
