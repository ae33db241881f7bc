/*
 * Records one counter event each time a solution's build profiles are updated. The event sends the
 * project together with the solution name, wrapped in an AnonymizedStringField rather than a plain
 * string field.
 */
package com.intellij.writerside.analytics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project

internal class SolutionConfigUsageCollector : CounterUsagesCollector() {

    override fun getGroup() = GROUP

    companion object {
        private val GROUP = EventLogGroup("wrs.config", 2)

        private val BUILDPROFILES_UPDATED =
            GROUP.registerEvent("buildprofiles.updated", AnonymizedStringField("solution_name"))

        fun logBuildProfilesUpdate(project: Project, solutionName: String) {
            BUILDPROFILES_UPDATED.log(project, solutionName)
        }
    }
}
