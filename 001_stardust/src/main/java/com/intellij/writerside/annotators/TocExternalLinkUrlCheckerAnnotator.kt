package com.intellij.writerside.annotators

/**
 * Checks that external hrefs of toc elements inside instance profiles are reachable.
 */
class TocExternalLinkUrlCheckerAnnotator(
    override val targetRootTag: String = "instance-profile",
    override val targetTagsWithAttributes: Map<String, List<String>> = mapOf("toc-element" to listOf("href")),
) : ExternalUrlCheckerAnnotatorBase() {

    /**
     * Links this annotator to its batch inspection counterpart.
     */
    override fun getPairedBatchInspectionShortName(): String = "WrsTocElementLinkAvailability"
}
