/*
 * Adds Writerside's two tool windows to the IDE's default layout: the main window on the left and
 * the preview on the right. The same layout is used for both the V1 and V2 layout builders.
 */
package com.intellij.writerside.toolwindow

import com.intellij.toolWindow.DefaultToolWindowLayoutBuilder
import com.intellij.toolWindow.DefaultToolWindowLayoutExtension
import com.intellij.writerside.WritersideStandaloneIdeChecker

/**
 * Public because resizeWrsMainToolWindow resizes to this same fraction, keeping the default weight
 * and the explicit resize consistent.
 */
const val MAIN_WINDOW_PERCENTAGE = 0.2F

private const val PREVIEW_WINDOW_PERCENTAGE = 0.3F

class WritersideToolWindowLayout : DefaultToolWindowLayoutExtension {

    override fun buildV1Layout(builder: DefaultToolWindowLayoutBuilder) = buildLayout(builder)
    override fun buildV2Layout(builder: DefaultToolWindowLayoutBuilder) = buildLayout(builder)

    private fun buildLayout(builder: DefaultToolWindowLayoutBuilder) {
        val isStandaloneIde = WritersideStandaloneIdeChecker.getInstance().isStandaloneWritersideIde()

        builder.left.addOrUpdate("Writerside") {
            this.weight = MAIN_WINDOW_PERCENTAGE
            // The main window starts visible only in the standalone Writerside IDE; elsewhere it
            // is placed but hidden.
            this.isVisible = isStandaloneIde
        }
        // No visibility is set for the preview, so it keeps the builder's default.
        builder.right.addOrUpdate("Writerside Preview") {
            this.weight = PREVIEW_WINDOW_PERCENTAGE
        }
    }
}
