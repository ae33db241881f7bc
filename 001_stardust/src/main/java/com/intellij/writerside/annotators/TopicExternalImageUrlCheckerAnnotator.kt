package com.intellij.writerside.annotators

/**
 * Based on [ExternalUrlCheckerAnnotatorBase], ensures images used in Topic files, accessned through their URLs, actually
 * exist.
 */
class TopicExternalImageUrlCheckerAnnotator(
  private val targetRootTag: String = "topic",
  private val targetTagsWithAttributes: Map<String, List<String>> = mapOf("img" to listOf("src", "preview-src", "dark-src")),
) : ExternalUrlCheckerAnnotatorBase() {

  override fun getTargetRootTag(): String = targetRootTag
  override fun getTargetTagsWithAttributes(): Map<String, List<String>> = targetTagsWithAttributes
  /**
   * Ties this annotator to a batch inspection by short name, so a rename here must match that
   * inspection's registered name.
   */
  override fun getPairedBatchInspectionShortName(): String = "WrsExternalImageAvailability"
}
