/*
 * Declares the contract through which preview code subscribes an article identifier to change
 * notifications, asks for an article's dependency files, and reports changed files within one
 * project.
 */
package com.intellij.writerside.preview.dependencies

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.nebula.util.ArticleUId
import java.io.Closeable
import nebula.core.content.article.Article

/**
 * Provides information about changes in dependencies of some Article
 */
internal interface ArticleChangeSource {
  fun startListening(globalIdentifier: ArticleUId, callback: ArticleUpdateHandler): Closeable

  fun getDependencies(article: Article): Set<VirtualFile>
  fun fileChanged(vararg files: VirtualFile)

  val project: Project
}
