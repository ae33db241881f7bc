/*
 * Records counter events for topic templates: saving content as a template, creating from a custom
 * template, and creating from one of the built-in templates.
 */
package com.intellij.writerside.analytics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

internal class TemplateUsageCollector : CounterUsagesCollector() {

    companion object {
        /**
         * Allowed values for the template_name field. This list must stay declared before
         * CREATE_FROM_TEMPLATE, because companion properties initialize top to bottom and the list
         * would still be null when that event is registered.
         */
        private val templateNames = listOf(
            "Writerside Starter MD Topic",
            "Writerside Empty MD Topic",
            "Writerside Empty XML Topic",
            "Writerside How to MD Topic",
            "Writerside How to XML Topic",
            "Writerside Overview MD Topic",
            "Writerside Overview XML Topic",
            "Writerside Reference MD Topic",
            "Writerside Reference XML Topic",
            "Writerside Tutorial MD Topic",
            "Writerside Tutorial XML Topic",
            "Writerside Section Starting Page"
        )

        private val GROUP = EventLogGroup("wrs.use.template", 2)

        private val SAVE_AS_TEMPLATE = GROUP.registerEvent("save.as.template")

        private val CREATE_FROM_CUSTOM_TEMPLATE =
            GROUP.registerEvent("create.from.custom.template")

        private val CREATE_FROM_TEMPLATE =
            GROUP.registerEvent("create.from.template", EventFields.String("template_name", templateNames))

        fun logSaveAsTemplate() {
            SAVE_AS_TEMPLATE.log()
        }

        fun logCreateFromCustomTemplate() {
            CREATE_FROM_CUSTOM_TEMPLATE.log()
        }

        /**
         * The template argument should match one of templateNames exactly, since the field only
         * accepts those values.
         */
        fun logCreateFromTemplate(template: String) {
            CREATE_FROM_TEMPLATE.log(template)
        }
    }

    override fun getGroup() = GROUP
}
