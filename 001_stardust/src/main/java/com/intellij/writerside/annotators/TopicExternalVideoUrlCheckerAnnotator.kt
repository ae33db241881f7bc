package com.intellij.writerside.annotators

/**
 * Based on [ExternalUrlCheckerAnnotatorBase], ensures videos used in Topic files, accessned through their URLs, actually
 * exist.
 */
class TopicExternalVideoUrlCheckerAnnotator(
  private val targetRootTag: String = "topic",
  private val targetTagsWithAttributes: Map<String, List<String>> = mapOf("video" to listOf("src", "preview-src")),
) : ExternalUrlCheckerAnnotatorBase() {
  override fun getTargetRootTag(): String = targetRootTag
  override fun getTargetTagsWithAttributes(): Map<String, List<String>> = targetTagsWithAttributes
  /**
   * Only video src and preview-src are checked; this string must match the paired batch
   * inspection's registered short name.
   */
  override fun getPairedBatchInspectionShortName(): String = "WrsExternalVideoAvailability"
}
