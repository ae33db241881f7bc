/*
 * Base class for the Grazie link summary actions. It fixes the prompt to generateLinkSummary() and
 * the tag to "link-summary", and records usage through logEvent. Subclasses only choose the target
 * element.
 */
package com.intellij.writerside.llm.grazie.summary

import com.intellij.openapi.util.NlsSafe
import com.intellij.writerside.analytics.LlmFeaturesUsageCollector
import com.intellij.writerside.llm.generateLinkSummary

internal abstract class GrazieLinkSummaryAction(
    @NlsSafe text: String,
) : GrazieSummarizeAction(text) {
    override val actionPrompt: String get() = generateLinkSummary()

    override val tag: String get() = "link-summary"

    override fun logEvent() {
        LlmFeaturesUsageCollector.logGrazieLinkSummaryInvoked()
    }
}
