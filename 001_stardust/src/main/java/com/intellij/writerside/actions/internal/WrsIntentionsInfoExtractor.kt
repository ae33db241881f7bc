/*
 * Action that writes the Writerside intentions to wrsIntentions.json and does nothing when there
 * is no project.
 */
package com.intellij.writerside.actions.internal

import com.intellij.openapi.actionSystem.AnActionEvent

class WrsIntentionsInfoExtractor : WrsInfoExtractorBase() {
    override fun actionPerformed(event: AnActionEvent) {
        val project = getProject(event) ?: return
        val wrsIntentions = getIntentions()
        saveJson(wrsIntentions, project, "wrsIntentions.json")
    }
}
