/*
 * Keeps, per project, the last transformed result for each Markdown topic id together with the
 * hash of the text it came from. Callers look up a result using the current text hash, and store a
 * new result after computing it. Both methods are synchronized on the service instance.
 */
package com.intellij.writerside.nebula.markdown

import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
internal class TransformedMarkdownCache {

  private val myCachedResults: MutableMap<String, HashedResult> = mutableMapOf()
  private val enabled: Boolean = true

  @Synchronized
  fun findCachedResult(markdownTopicId: String, actualTextHash: Int): TransformedMarkdown? {
    if (!enabled) return null

    val hashedResult = myCachedResults[markdownTopicId] ?: return null
    // When the stored hash differs from the current one, the entry is removed, so an outdated
    // result is never returned or kept.
    if (hashedResult.hash != actualTextHash) {
      myCachedResults -= markdownTopicId

      return null
    }
    return hashedResult.transformedMarkdown
  }

  @Synchronized
  fun cacheResult(markdownTopicId: String, actualTextHash: Int, result: TransformedMarkdown) {
    if (!enabled) return

    myCachedResults += markdownTopicId to HashedResult(actualTextHash, result)
  }

  data class HashedResult(val hash: Int, val transformedMarkdown: TransformedMarkdown)

  companion object {

    fun Project.getTransformedMarkdownCache(): TransformedMarkdownCache =
      getService(TransformedMarkdownCache::class.java)

    val LOG by lazy {
      Logger.getInstance(TransformedMarkdownCache::class.java)
    }
  }
}
