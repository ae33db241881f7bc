/*
 * Holds package-level helpers for dependency tracking: the shared logger, conversion of dependency
 * records, and a fallback that resolves a web name to an article by walking a product profile's
 * table of contents. The walk maps each topic element to its topic id and module, then tries two
 * matching passes in turn.
 */
@file:JvmName("ArticleDependencyManagerKt")

package com.intellij.writerside.preview.dependencies

import com.intellij.openapi.diagnostic.Logger
import com.intellij.writerside.nebula.services.article.DependenciesRecord
import nebula.core.compiler.GenerationInputImpl
import nebula.core.config.product.ProductProfile
import nebula.core.config.product.TocElement
import nebula.core.content.article.Article
import nebula.core.project.HelpSolution
import nebula.util.Utils

internal val LOG = Logger.getInstance(ArticleWithDependencies::class.java)

internal fun DependenciesRecord.into() = Dependencies(dependencies)

internal fun ProductProfile.findCorrespondingArticle(articleWebName: String, solution: HelpSolution): Article? {
  LOG.debug("Calculate articles web names for $articleWebName")

  val disablePreprocessing = Utils.isDisablePreprocessing(module)
  val locale = this.locale.toLocale()

  val topicsWithModulesNames: List<TopicWithModule> = allTocElements
    .mapNotNull { it.topicToModuleName(this) }

  // The first pass keeps topics whose web name, computed from the topic id alone, equals the
  // request. It then accepts the first article found that has no explicit web name or the same
  // one.
  val articlesList = topicsWithModulesNames
    .filter { (topicId) ->
      articleWebName == GenerationInputImpl.calculateWebName(null, topicId, locale) { disablePreprocessing }
    }
    .mapNotNull { solution.findArticle(it.moduleName, it.topicId) }
  articlesList.firstOrNull { it.webName == null || it.webName == articleWebName }
    ?.let { return it }

  LOG.debug("Find corresponding article for $articleWebName by processing all articles from TOC")
  // The second pass catches articles whose explicit web name differs from the id-derived one. If
  // neither pass matches, a warning is logged and null is returned.
  val allArticlesList = topicsWithModulesNames.mapNotNull { solution.findArticle(it.moduleName, it.topicId) }
  allArticlesList.firstOrNull { it.webName == articleWebName }
    ?.let { return it }

  LOG.warn("Can not find corresponding article for $articleWebName by processing all articles from TOC")
  return null
}

private inline fun <T> List<T>.theOnly(onMany: () -> Unit): T =
  if (isEmpty()) throw IllegalArgumentException("Should not be empty")
  else first().also { if (size > 1) onMany() }

private fun TocElement.topicToModuleName(currentProduct: ProductProfile): TopicWithModule? {
  val topicId = this.topic ?: return null
  // An element whose origin property is lib maps to module lib. Without that property, the
  // profile's own module is used. Elements with no topic yield null and are skipped by the caller.
  val moduleName = this.getProperty("origin") ?: currentProduct.module.name
  return TopicWithModule(topicId, moduleName)
}
