/*
 * Build-data collector for topic tags that finds the article's web name and gathers index records
 * from the API doc elements under that topic. It descends through chapters to reach them. Each API
 * doc element is handed to an ApiDocIndexCollector bound to that URL. The resulting records are
 * stored in a plain list under COLLECTOR_KEY.
 */
package com.intellij.writerside.nebula.apidoc.collectors

import com.intellij.openapi.util.Key
import com.intellij.writerside.nebula.apidoc.tags.ApiDocBase
import kotlin.jvm.JvmField
import nebula.core.compiler.renderer.AbstractRenderer
import nebula.core.compiler.renderer.BuildDataCollector
import nebula.core.content.article.Article
import nebula.core.content.article.tags.Chapter
import nebula.core.model.ModelBaseElement
import nebula.core.model.ModelTagElement

class ApiDocSchemaReferenceCollector(renderer: AbstractRenderer) :
  BuildDataCollector<ApiDocReferenceIndexRecord>(renderer) {

  /** Accepts topic tag elements. */
  override fun acceptsElement(element: ModelBaseElement<*>): Boolean {
    return element is ModelTagElement && "topic" == element.elementName
  }

  /** Holds a collection of built [ApiDocReferenceIndexRecord] objects. */
  override fun dataStorageFactory(): Collection<ApiDocReferenceIndexRecord> {
    return ArrayList()
  }

  /**
   * Recurses only into Chapter children, so API doc elements nested under any other kind of child
   * are not reached. Records keep document order.
   */
  private fun createIndexRecord(element: ModelTagElement, schemaIndexGenerator: ApiDocIndexCollector): List<ApiDocReferenceIndexRecord> {
    val childrenRecords: MutableList<ApiDocReferenceIndexRecord> = ArrayList()
    element.children.forEach { eachChild ->
      when (eachChild) {
        is Chapter -> {
          childrenRecords.addAll(createIndexRecord(eachChild, schemaIndexGenerator))
        }

        is ApiDocBase -> {
          val records = schemaIndexGenerator.collect(eachChild)
          childrenRecords.addAll(records)
        }
      }
    }
    return childrenRecords
  }

  /** Extracts all API reference index records from [element] and stores them in the collector structure. */
  override fun extractAndStoreData(element: ModelBaseElement<*>) {
    // Nothing is stored if the element is not a tag, its owner is not an Article, or the article
    // has no web name.
    val tagElement = element as? ModelTagElement ?: return
    val article = tagElement.owner as? Article ?: return
    val generationInput = renderer.generationInput
    val url = generationInput.findWebName(article.id) ?: return
    // One generator per topic, so every record from this topic carries the same URL.
    val generator = ApiDocIndexCollector(url)
    createIndexRecord(tagElement, generator)
      .forEach { store(it) }
  }

  override fun getCollectorKey(): Key<ApiDocReferenceIndexRecord>
    = COLLECTOR_KEY

  companion object {
    @JvmField
    val COLLECTOR_KEY: Key<ApiDocReferenceIndexRecord> = Key.create(
      ApiDocSchemaReferenceCollector::class.java.name
    )
  }
}
