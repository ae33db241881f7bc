/*
 * Sets up the shared external URL checker to scan `href` on `toc-element` tags under an
 * `instance-profile` root by default, and ties it to its paired batch inspection.
 */
package com.intellij.writerside.annotators

class TocExternalLinkUrlCheckerAnnotator(
    private val targetRootTag: String = "instance-profile",
    private val targetTagsWithAttributes: Map<String, List<String>> = mapOf("toc-element" to listOf("href")),
) : ExternalUrlCheckerAnnotatorBase() {
    override fun getTargetRootTag(): String = targetRootTag
    override fun getTargetTagsWithAttributes(): Map<String, List<String>> = targetTagsWithAttributes

    override fun getPairedBatchInspectionShortName(): String = "WrsTocElementLinkAvailability"
}
