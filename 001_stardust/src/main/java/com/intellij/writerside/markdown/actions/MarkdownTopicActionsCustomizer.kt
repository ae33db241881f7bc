/*
 * Swaps the Markdown plugin's table-of-contents and insert-image actions for the Writerside
 * versions while the action configuration is being built.
 */
package com.intellij.writerside.markdown.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer

/**
 * Replaces two Markdown actions with our own:
 * - for generating a table of contents
 * - for inserting images in a topic
 */
class MarkdownTopicActionsCustomizer: ActionConfigurationCustomizer {
    override fun customize(actionManager: ActionManager) {
        // Each swap happens only when that ID is already registered, so the customizer never adds
        // an action that was absent.
        if (actionManager.getAction(GENERATE_TOC_ACTION) != null) {
            actionManager.replaceAction(GENERATE_TOC_ACTION, GenerateTableOfContentsAction())
        }
        if (actionManager.getAction(INSERT_IMAGE_ACTION) != null) {
            actionManager.replaceAction(INSERT_IMAGE_ACTION, InsertImageAction())
        }
    }

    private companion object {
        @Deprecated("")
        const val GENERATE_TOC_ACTION = "Markdown.GenerateTableOfContents"

        @Deprecated("")
        const val INSERT_IMAGE_ACTION = "org.intellij.plugins.markdown.ui.actions.styling.InsertImageAction"
    }
}
