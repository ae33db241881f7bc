/*
 * Pairs an article with the set of files collected as its dependencies.
 */
package com.intellij.writerside.nebula.services.article

import com.intellij.openapi.vfs.VirtualFile
import nebula.core.content.article.Article

data class DependenciesRecord(
  val article: Article,
  val dependencies: Set<VirtualFile>,
)
