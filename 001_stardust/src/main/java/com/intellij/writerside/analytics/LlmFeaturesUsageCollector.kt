/*
 * Records telemetry counter events whenever one of the text-generation features runs: link
 * summaries, web summaries, TL;DR generation, content review, translation to English and
 * rephrasing. The companion object registers every event once on a shared event log group, and the
 * platform reads that group through getGroup. Each feature has two events, a plain one and one
 * whose id carries a "grazie." prefix, and callers pick the matching log function. None of the
 * events carry fields, so each call only adds one occurrence.
 */
package com.intellij.writerside.analytics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

internal class LlmFeaturesUsageCollector : CounterUsagesCollector() {

    override fun getGroup(): EventLogGroup = GROUP

    companion object {
        /**
         * The group id and version together identify the event schema, and the version is
         * conventionally raised when events are added, removed or changed.
         */
        private val GROUP = EventLogGroup(
            id = "wrs.llm.feature.invoked",
            version = 3,
        )

        private val GENERATE_LINK_SUMMARY_INVOKED = GROUP.registerEvent("generate.link.summary")
        private val GENERATE_WEB_SUMMARY_INVOKED = GROUP.registerEvent("generate.web.summary")
        private val GENERATE_TLDR_INVOKED = GROUP.registerEvent("generate.tldr")
        private val REVIEW_CONTENT = GROUP.registerEvent("review.content")
        private val TRANSLATE_TO_ENGLISH = GROUP.registerEvent("translate.to.english")
        private val REPHRASE_CONTENT = GROUP.registerEvent("rephrase.content")

        /**
         * These mirror the six events above one to one, with the same id behind a "grazie."
         * prefix, so the two variants of each feature are counted separately.
         */
        private val GRAZIE_GENERATE_LINK_SUMMARY_INVOKED = GROUP.registerEvent("grazie.generate.link.summary")
        private val GRAZIE_GENERATE_WEB_SUMMARY_INVOKED = GROUP.registerEvent("grazie.generate.web.summary")
        private val GRAZIE_GENERATE_TLDR_INVOKED = GROUP.registerEvent("grazie.generate.tldr")
        private val GRAZIE_REVIEW_CONTENT = GROUP.registerEvent("grazie.review.content")
        private val GRAZIE_TRANSLATE_TO_ENGLISH = GROUP.registerEvent("grazie.translate.to.english")
        private val GRAZIE_REPHRASE_CONTENT = GROUP.registerEvent("grazie.rephrase.content")

        fun logLinkSummaryInvoked() {
            GENERATE_LINK_SUMMARY_INVOKED.log()
        }

        fun logWebSummaryInvoked() {
            GENERATE_WEB_SUMMARY_INVOKED.log()
        }

        fun logGenerateTldrInvoked() {
            GENERATE_TLDR_INVOKED.log()
        }

        fun logReviewInvoked() {
            REVIEW_CONTENT.log()
        }

        fun logTranslateToEnglishInvoked() {
            TRANSLATE_TO_ENGLISH.log()
        }

        fun logRephraseInvoked() {
            REPHRASE_CONTENT.log()
        }

        fun logGrazieLinkSummaryInvoked() {
            GRAZIE_GENERATE_LINK_SUMMARY_INVOKED.log()
        }

        fun logGrazieWebSummaryInvoked() {
            GRAZIE_GENERATE_WEB_SUMMARY_INVOKED.log()
        }

        fun logGrazieGenerateTldrInvoked() {
            GRAZIE_GENERATE_TLDR_INVOKED.log()
        }

        fun logGrazieReviewInvoked() {
            GRAZIE_REVIEW_CONTENT.log()
        }

        fun logGrazieTranslateToEnglishInvoked() {
            GRAZIE_TRANSLATE_TO_ENGLISH.log()
        }

        fun logGrazieRephraseInvoked() {
            GRAZIE_REPHRASE_CONTENT.log()
        }
    }
}
