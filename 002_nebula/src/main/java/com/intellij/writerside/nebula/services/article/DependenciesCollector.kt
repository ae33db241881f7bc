/*
 * Build-data collector that, for each topic the renderer visits, finds that topic's article and
 * stores the DependenciesRecord that DependenciesCollectorVisitor computes for it. getDependencies
 * later gathers the stored records from all articles in a compilation result.
 */
package com.intellij.writerside.nebula.services.article

import com.intellij.openapi.util.Key
import nebula.core.compiler.renderer.AbstractRenderer
import nebula.core.compiler.renderer.BuildDataCollector
import nebula.core.content.article.tags.Topic
import nebula.core.model.ModelBaseElement
import nebula.core.model.ModelTagElement
import nebula.project.webapp.CompilationResults

class DependenciesCollector(
  renderer: AbstractRenderer,
) : BuildDataCollector<DependenciesRecord>(renderer) {

  companion object {
    @JvmField
    val COLLECTOR_KEY = Key.create<DependenciesRecord>(DependenciesCollector::class.java.name)

    /**
     * Articles whose result holds no value (getOrNull gives null) add nothing, and toSet removes
     * records that repeat across articles.
     */
    fun getDependencies(res: CompilationResults): Set<DependenciesRecord> =
      res.articles.values.flatMap { it.getOrNull()?.getExtraData(DependenciesRecord::class.java).orEmpty() }.toSet()
  }

  /**
   * Storage is a HashSet, so a record equal to one already stored is kept only once.
   */
  override fun dataStorageFactory() = HashSet<DependenciesRecord>()
  override fun getCollectorKey(): Key<DependenciesRecord> = COLLECTOR_KEY

  override fun acceptsElement(element: ModelBaseElement<*>): Boolean {
    // Matches on the tag name alone. extractAndStoreData additionally requires a Topic instance.
    return element is ModelTagElement && element.elementName == "topic"
  }

  override fun extractAndStoreData(element: ModelBaseElement<*>) {
    val topic = element as? Topic ?: return
    // The article is looked up by the container file's name only. If no article matches, nothing
    // is stored.
    val article = renderer.getProductProfile().solution.findArticle(topic.containerFile.name) ?: return

    val record = DependenciesCollectorVisitor(article).processAndGetFiles()
    store(record)
  }
}
