/*
 * Counts PDF generation activity in the wrs.generate.pdf group: opening the run configuration,
 * triggering a build and completing it. Only the trigger event carries data, which is three flags
 * derived from the PdfBuildOptions passed in.
 */
package com.intellij.writerside.analytics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId3
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import nebula.util.startup.PdfBuildOptions

class BuildPdfUsageCollector : CounterUsagesCollector() {
    companion object {
        private val GROUP = EventLogGroup(id = "wrs.generate.pdf", version = 1)

        /**
         * These are plain events without fields, so log() records only that the action happened.
         */
        private val RUN_CONFIG_OPENED: EventId = GROUP.registerEvent(eventId = "config.opened")

        private val GENERATION_COMPLETED: EventId = GROUP.registerEvent(eventId = "generation.completed")

        private val GENERATION_TRIGGERED: EventId3<Boolean, Boolean, Boolean> = GROUP.registerEvent(
            eventId = "generate.pdf.triggered",
            eventField1 = EventFields.Boolean("is_portrait_orientation"),
            eventField2 = EventFields.Boolean("with_cover_page"),
            eventField3 = EventFields.Boolean("with_header_footer")
        )

        fun logConfigOpened() {
            RUN_CONFIG_OPENED.log()
        }

        fun logGenerationCompleted() {
            GENERATION_COMPLETED.log()
        }

        fun logGenerationTriggered(buildOptions: PdfBuildOptions) {
            // Portrait is the inverse of landscapeOrientation, and the third flag is true when
            // either the header or the footer text is non-empty; for example, an empty header with
            // footer text still logs true.
            GENERATION_TRIGGERED.log(
                !buildOptions.landscapeOrientation,
                buildOptions.titlePageOptions.addCover,
                buildOptions.footer.isNotEmpty() || buildOptions.header.isNotEmpty()
            )
        }
    }

    override fun getGroup() = GROUP
}
