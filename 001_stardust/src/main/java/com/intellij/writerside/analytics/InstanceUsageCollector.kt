/*
 * Counts instance creation and deletion in the wrs.instance group for a project, with each event
 * carrying the instance id through the platform's AnonymizedId field rather than as plain text.
 */
package com.intellij.writerside.analytics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project

class InstanceUsageCollector : CounterUsagesCollector() {
    companion object {
        private val GROUP = EventLogGroup(id = "wrs.instance", version = 2)

        /**
         * Unlike ArticleUsageCollector, this uses the built-in EventFields.AnonymizedId, so both
         * events share the same id field.
         */
        private val CREATED: EventId1<String?> = GROUP.registerEvent("created", EventFields.AnonymizedId)

        private val DELETED: EventId1<String?> = GROUP.registerEvent("deleted", EventFields.AnonymizedId)

        fun logCreate(project: Project, instanceId: String) {
            CREATED.log(project, instanceId)
        }

        fun logDelete(project: Project, instanceId: String) {
            DELETED.log(project, instanceId)
        }
    }

    override fun getGroup() = GROUP
}
