/*
 * Keeps one status label whose icon and tooltip show the preview state. initPreviewStatusLabel
 * must run first, because every setter writes to a lateinit field that throws until it is
 * assigned.
 */
package stardust.ui.instantPreview

import com.intellij.icons.AllIcons
import com.intellij.ui.components.JBLabelDecorator
import stardust.util.StardustBundle

class StatusLabelManager {

    private lateinit var statusLabel: JBLabelDecorator

    /**
     * Returns a newly initiated [JBLabelDecorator] to provide the status of the [InstantPreviewPanel].
     */
    fun initPreviewStatusLabel(): JBLabelDecorator {
        // Each call replaces the stored label, so the setters afterwards change only the most
        // recently returned label.
        statusLabel = JBLabelDecorator.createJBLabelDecorator().apply {
            toolTipText = StardustBundle.message(
                "instant.preview.open.a.topic",
            )
            icon = InstantPreviewPanel.OPEN_A_TOPIC_ICON
        }

        return statusLabel
    }

    fun setPreviewStatusOk() {
        statusLabel.toolTipText = StardustBundle.message("instant.preview.ok")

        statusLabel.icon = AllIcons.General.InspectionsOK
    }

    fun setStatusPreviewUpdating() {
        statusLabel.toolTipText = StardustBundle.message("instant.preview.updating")

        statusLabel.icon = AllIcons.Actions.BuildAutoReloadChanges
    }

    /**
     * Warnings are the problems that are not errors. With 5 problems and 2 errors, the tooltip
     * gets 3 and 2 and the icon shows an error; with 0 errors it shows a warning.
     */
    fun setPreviewStatusWithErrors(errors: Long, problemList: List<Any>) {
        statusLabel.icon =
            if (errors == 0L) AllIcons.General.Warning
            else AllIcons.General.Error

        statusLabel.toolTipText = StardustBundle.message(
            "instant.preview.errors",
            problemList.size - errors,
            errors,
        )
    }
}
