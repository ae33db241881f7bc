/*
 * Collects counter events for API documentation generation in the wrs.generate.api group: one when
 * the generation menu opens and one when generation is run. Callers use the companion's log
 * functions only. A generation is reported as either a plain or an instance event, and both carry
 * the same two page-splitting flags plus an output file type taken from the dialog data. The
 * nested enum supplies the only accepted values for the menu event's origin field.
 */
package com.intellij.writerside.analytics

import com.intellij.ide.highlighter.XmlFileType
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId3
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.writerside.ui.apidoc.generation.ApiDocGenerationDialogData
import org.intellij.plugins.markdown.lang.MarkdownFileType

class ApiGenerateDocActionUsageCollector : CounterUsagesCollector() {
    companion object {
        private val GROUP = EventLogGroup(id = "wrs.generate.api", version = 6)

        /**
         * Despite its name, is_instance accepts only the enum's entry names, so it holds TOPIC,
         * INSTANCE or NEW_DOCUMENT rather than a boolean.
         */
        private val MENU_OPENED: EventId1<String> = GROUP.registerEvent(
            eventId = "menu.opened",
            eventField1 = EventFields.String(name = "is_instance", allowedValues = ApiDocGenerationType.entries.map { it.name })
        )

        private val GENERATION_TRIGGERED: EventId3<Boolean, Boolean, FileType> = GROUP.registerEvent(
            eventId = "generate.triggered",
            eventField1 = EventFields.Boolean("create_separate_pages_endpoints_methods"),
            eventField2 = EventFields.Boolean("create_separate_pages_schemas"),
            eventField3 = EventFields.FileType
        )

        /**
         * Has the same fields as GENERATION_TRIGGERED under its own event id, so instance
         * generations are counted separately.
         */
        private val INSTANCE_GENERATION_TRIGGERED: EventId3<Boolean, Boolean, FileType> = GROUP.registerEvent(
            eventId = "instance.generate.triggered",
            eventField1 = EventFields.Boolean("create_separate_pages_endpoints_methods"),
            eventField2 = EventFields.Boolean("create_separate_pages_schemas"),
            eventField3 = EventFields.FileType
        )

        fun logMenuOpened(origin: ApiDocGenerationType) {
            MENU_OPENED.log(origin.name)
        }

        /**
         * isInstance defaults to false, so callers that omit it log generate.triggered.
         */
        fun logGenerationTriggered(generationData: ApiDocGenerationDialogData, isInstance: Boolean = false) {
            // Reports XML when isXml is set and Markdown otherwise; for example, isXml=false logs
            // the Markdown file type.
            val separateFormatFileType: LanguageFileType = (if (generationData.isXml) XmlFileType.INSTANCE else MarkdownFileType.INSTANCE)

            if (isInstance) {
                INSTANCE_GENERATION_TRIGGERED.log(generationData.createSeparatePagesForEndpoints,
                                          generationData.createSeparatePagesForSchemas,
                                          separateFormatFileType)
            } else {
                GENERATION_TRIGGERED.log(generationData.createSeparatePagesForEndpoints,
                                         generationData.createSeparatePagesForSchemas,
                                         separateFormatFileType)
            }
        }
    }

    enum class ApiDocGenerationType {
        TOPIC, INSTANCE, NEW_DOCUMENT
    }

    override fun getGroup() = GROUP
}
