package com.intellij.writerside.llm.grazie.summary

import com.intellij.openapi.util.NlsSafe
import com.intellij.writerside.analytics.LlmFeaturesUsageCollector
import com.intellij.writerside.llm.generateLinkSummary

/**
 * Subclasses only choose which element to summarize. The prompt, the tag and the usage event are
 * the same for all link summary actions.
 */
internal abstract class GrazieLinkSummaryAction(
    @NlsSafe text: String,
) : GrazieSummarizeAction(text) {
    override fun getActionPrompt(): String = generateLinkSummary()

    override fun getTag(): String = "link-summary"

    override fun logEvent() {
        LlmFeaturesUsageCollector.logGrazieLinkSummaryInvoked()
    }
}
