/*
 * Configures the external-URL checker base to inspect href on a and card tags inside a topic root;
 * both settings can be replaced through the constructor.
 */
package com.intellij.writerside.annotators

/**
 * Based on [ExternalUrlCheckerAnnotatorBase], ensures external links used in Topic files actually exist.
 */
class TopicExternalLinkUrlCheckerAnnotator(
  private val targetRootTag: String = "topic",
  private val targetTagsWithAttributes: Map<String, List<String>> = mapOf("a" to listOf("href"), "card" to listOf("href")),
) : ExternalUrlCheckerAnnotatorBase() {
  override fun getTargetRootTag(): String = targetRootTag
  override fun getTargetTagsWithAttributes(): Map<String, List<String>> = targetTagsWithAttributes

  /**
   * Unlike the two settings above, this short name is fixed.
   */
  override fun getPairedBatchInspectionShortName(): String = "WrsTopicContentExternalLinkInspection"
}
