/*
 * Resolves metadata values for an optional instance id from one list of properties. Single-value
 * getters go through findPropertyValue, which prefers a property filtered to that instance over an
 * unfiltered one.
 */
package com.intellij.writerside.nebula.markdown

import org.apache.commons.text.StringEscapeUtils

data class MarkdownMetadata(
  val properties: List<MarkdownMetaProperty>,
) {

  /** Values taken only from properties without an instance filter. */
  val auxId: String? get() = auxId(null)

  val title: String? get() = title(null)

  val keywords: String? get() = keywords(null)

  val customPropsAsXmlAttributes: List<String> get() = customPropsAsXmlAttributes(null)

  val meta: String? get() = meta(null)

  val isLibrary: Boolean get() = isLibrary(null)



  fun auxId(instanceId: String?): String? =
    findPropertyValue(instanceId, "help-id")

  /**
   * Falls back to the name key only when no title resolves.
   */
  fun title(instanceId: String?): String? =
    findPropertyValue(instanceId, "title") ?: findPropertyValue(instanceId, "name")

  fun keywords(instanceId: String?): String? =
    findPropertyValue(instanceId, "keywords")

  /**
   * A missing property or any value other than a case-insensitive true yields false.
   */
  fun isLibrary(instanceId: String?): Boolean =
    findPropertyValue(instanceId, "is-library").toBoolean()

  /**
   * Each kept property becomes name="escaped value" text, e.g. meta-x with a&b gives
   * meta-x="a&amp;b"; properties filtered to other instances are dropped.
   */
  private fun customPropsAsXmlAttributes(instanceId: String?): List<String> = properties
    .asSequence()
    .filter { shouldBeRenderedToTopicTag(it) && it.matchesInstance(instanceId) }
    .map { "${it.name}=\"${StringEscapeUtils.escapeXml11(it.value)}\"" }
    .toList()

  private fun shouldBeRenderedToTopicTag(property: MarkdownMetaProperty): Boolean =
    property.name.startsWith("meta-") ||
      property.name == "is-library" ||
      property.name == "switcher-label"

  /**
   * The description is wrapped without escaping.
   */
  fun meta(instanceId: String?): String? =
    findPropertyValue(instanceId, "description")?.let { "<web-description>$it</web-description>" }

  private fun findPropertyValue(instanceId: String?, propertyName: String): String? {
    val relevants = properties.filter { it.name == propertyName }

    if (relevants.isEmpty()) return null

    // Among duplicates the first in list order wins; with instance B and entries filtered A,
    // unfiltered, B, the B entry is chosen.
    val property = when (instanceId) {
      null -> relevants.firstOrNull { it.filterForInstance == null }
      else -> relevants.firstOrNull { it.filterForInstance == instanceId }
        ?: relevants.firstOrNull { it.filterForInstance == null }
    }

    return property?.value
  }

  companion object {
    const val LEGACY_NAME_PROPERTY = "name"
    const val LEGACY_DESCRIPTION_PROPERTY = "description"
    const val LEGACY_KEYWORDS_PROPERTY = "keywords"
  }
}
