/*
 * Listens to bulk VFS changes and, for each content change to a file named buildprofiles.xml, logs
 * a build-profiles update for every initialized help solution whose root contains that file.
 */
package com.intellij.writerside.analytics

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.util.application
import nebula.util.fastReadActionIfNeeded
import stardust.project.HelpSolution

internal class BuildprofilesChangeListener : BulkFileListener {
    override fun after(events: List<VFileEvent>) {
        // Without a solution map on the application, nothing can be attributed, so the whole batch
        // is ignored.
        val solutions = application.getUserData(HelpSolution.HELP_SOLUTION_KEY) ?: return

        for (event in events) {
            // Only content edits count; creations, deletions and renames are other event types.
            if (event is VFileContentChangeEvent && event.file.name == "buildprofiles.xml") {
                val buildprofilesFile = event.file
                for (solution in solutions.values) {
                    if (solution.isInitialized && VfsUtil.isAncestor(solution.root, buildprofilesFile, true)) {
                        fastReadActionIfNeeded {
                            SolutionConfigUsageCollector.logBuildProfilesUpdate(solution.ideaProject, solution.name)
                        }
                    }
                }
            }
        }
    }
}
