/*
 * Defines the callbacks a preview receives when an article changes, is renamed, or its
 * dependencies change.
 */
package com.intellij.writerside.preview.dependencies

import com.intellij.writerside.nebula.util.ArticleUId

interface ArticleUpdateHandler {
  fun articleChanged(id: ArticleUId)
  fun articleRenamed(id: ArticleUId, newId: ArticleUId)

  fun articleDependencyChanged(id: ArticleUId)
}
