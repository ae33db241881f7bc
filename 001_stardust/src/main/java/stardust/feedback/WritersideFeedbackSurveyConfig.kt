/*
 * Configures when the Writerside survey is offered and how it is presented. It sets no IDE, EAP or
 * project conditions beyond the collection deadline, and it records no state after the
 * notification is shown or the dialog is closed with OK. The survey framework calls
 * createNotification to invite the user and createFeedbackDialog to show the form, and both use
 * the shared notification group.
 */
package stardust.feedback

import com.intellij.openapi.project.Project
import com.intellij.platform.feedback.InIdeFeedbackSurveyConfig
import com.intellij.platform.feedback.dialog.BlockBasedFeedbackDialog
import com.intellij.platform.feedback.dialog.SystemDataJsonSerializable
import com.intellij.platform.feedback.impl.notification.RequestFeedbackNotification
import kotlinx.datetime.LocalDate
import stardust.util.StardustBundle.message

class WritersideFeedbackSurveyConfig : InIdeFeedbackSurveyConfig {
    override val surveyId = "wrs_in_ide_feedback_survey"

    override val lastDayOfFeedbackCollection = LocalDate(2025, 4, 1)

    /**
     * The private setter keeps this at false for outside callers.
     */
    override var requireIdeEAP: Boolean = false
        private set

    /**
     * Returning true means any IDE qualifies.
     */
    override fun checkIdeIsSuitable() = true

    /**
     * Returning true means no extra per-project condition applies.
     */
    override fun checkExtraConditionSatisfied(project: Project) = true

    override fun updateStateAfterDialogClosedOk(project: Project) {
        // Nothing to do here.
    }

    override fun createFeedbackDialog(
        project: Project,
        forTest: Boolean
    ): BlockBasedFeedbackDialog<out SystemDataJsonSerializable> =
        WritersideFeedbackDialog(project, forTest)

    /**
     * The invitation uses the shared group ID and a bundle title; the forTest flag is ignored
     * here.
     */
    override fun createNotification(project: Project, forTest: Boolean): RequestFeedbackNotification =
        RequestFeedbackNotification(
            FEEDBACK_NOTIFICATION_GROUP_ID,
            "",
            message("feedback.notification.title")
        )

    override val respondNotificationActionLabel: String
        get() = message("feedback.notification.survey.button")

    override fun updateStateAfterNotificationShowed(project: Project) {
        // Nothing to do here.
    }
}
