/*
 * Counts two actions around web archive generation, opening its run configuration and triggering
 * generation; neither event carries any data.
 */
package com.intellij.writerside.analytics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

class WebArchiveUsageCollector : CounterUsagesCollector() {
    companion object {
        private val GROUP = EventLogGroup("wrs.generate.web.archive", 1)
        private val RUN_CONFIG_OPENED = GROUP.registerEvent("config.opened")
        private val GENERATION_TRIGGERED = GROUP.registerEvent("generation.triggered")

        /**
         * Both methods log their event with no fields.
         */
        fun logConfigOpened() = RUN_CONFIG_OPENED.log()
        fun logGenerationTriggered() = GENERATION_TRIGGERED.log()
    }

    override fun getGroup() = GROUP
}
