/*
 * Wraps an optional editor in a padded panel with rounded corners so it can be shown as a list
 * item. Every item after the first gets a separator above it. Without an editor the panel stays
 * empty, and recoloring affects only the parts that were built.
 */
package com.intellij.writerside.llm.grazie

import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.ui.components.panels.BackgroundRoundedPanel
import com.intellij.util.ui.JBUI.Borders.empty
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.BorderLayout
import java.awt.Color
import javax.swing.JSeparator

class ListItemPanelWithEditor(
    index: Int,
    private val editorEx: EditorEx?,
) : BorderLayoutPanel(0, 4) {
    private val roundedPanel: BackgroundRoundedPanel?

    init {
        when (editorEx) {
            // With no editor nothing is added and roundedPanel stays null, so setBackgroundColor
            // does nothing here.
            null -> {
                roundedPanel = null

            }

            else -> {
                isOpaque = true
                border = empty(2, 10)
                roundedPanel = BackgroundRoundedPanel(8, BorderLayout()).apply {
                    isOpaque = false
                    border = empty(0, 10)
                }
                roundedPanel.add(editorEx.component)
                // Index 0 gets no separator, so separators appear only between items.
                if (index > 0) {
                    addToTop(JSeparator())
                }
                addToCenter(roundedPanel)
                editorEx.setBorder(empty(2, 5))
            }
        }
    }

    /**
     * Keeps the editor and its rounded holder the same color so the corners blend in.
     */
    internal fun setBackgroundColor(color: Color) {
        editorEx?.backgroundColor = color
        roundedPanel?.background = color
    }
}
