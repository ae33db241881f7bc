/*
 * Carries one article's id and rendered HTML under type "update_article".
 */
package com.intellij.writerside.http

import com.intellij.writerside.nebula.util.ArticleUId

data class PreviewUpdateCommandJson(
  val id: ArticleUId,
  val html: String,
) : PreviewCommandJson {
  override val type: String = "update_article"
}
