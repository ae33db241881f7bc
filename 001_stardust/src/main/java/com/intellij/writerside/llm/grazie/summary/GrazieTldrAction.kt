/*
 * Sets the TL;DR variant of the summarize action: the prompt is rebuilt by generateTldr on each
 * read, the answer is taken from the "tldr" tag, and each run is logged as a TL;DR invocation.
 */
package com.intellij.writerside.llm.grazie.summary

import com.intellij.openapi.util.NlsSafe
import com.intellij.writerside.analytics.LlmFeaturesUsageCollector
import com.intellij.writerside.llm.generateTldr

abstract class GrazieTldrAction(@NlsSafe text: String) : GrazieSummarizeAction(text) {
    override val actionPrompt: String
        get() = generateTldr()

    override val tag: String
        get() = "tldr"

    override fun logEvent() {
        LlmFeaturesUsageCollector.logGrazieGenerateTldrInvoked()
    }
}
