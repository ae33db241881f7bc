/*
 * Action that writes the Writerside inspections to wrsInspections.json and does nothing when there
 * is no project.
 */
package com.intellij.writerside.actions.internal

import com.intellij.openapi.actionSystem.AnActionEvent

class WrsInspectionsInfoExtractor : WrsInfoExtractorBase() {
    override fun actionPerformed(event: AnActionEvent) {
        val project = getProject(event) ?: return
        val wrsInspections = getInspections()
        saveJson(wrsInspections, project, "wrsInspections.json")
    }
}
