package com.intellij.writerside.preview.dependencies

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.nebula.util.ArticleUId

/**
 * Holds information about dependencies of the web article
 *
 * @param globalIdentifier stores information location of the topic. It's used to gather all dependencies from others topics
 * @param callback function that should be triggered if any of [dependsOn] changed
 * @param dependsOn list of files that should trigger callback function
 */
internal data class ArticleWithDependencies(
  val globalIdentifier: ArticleUId,
  val callback: ArticleUpdateHandler,
  val dependsOn: Set<VirtualFile>
)
