/*
 * Builds a block-based feedback form whose answers are reported under fixed string IDs, and adds a
 * second thank-you notification after submission. At construction, the block list is assembled
 * from bundle messages: a heading, a description, a three-option radio group and three free-text
 * areas, each tied to its own element ID. The platform base class renders these blocks and
 * collects the answers. The init block sits after every property, so all overrides are set before
 * init() runs.
 */
package stardust.feedback

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.project.Project
import com.intellij.platform.feedback.dialog.BlockBasedFeedbackDialog
import com.intellij.platform.feedback.dialog.CommonFeedbackSystemData
import com.intellij.platform.feedback.dialog.showFeedbackSystemInfoDialog
import com.intellij.platform.feedback.dialog.uiBlocks.DescriptionBlock
import com.intellij.platform.feedback.dialog.uiBlocks.FeedbackBlock
import com.intellij.platform.feedback.dialog.uiBlocks.RadioButtonGroupBlock
import com.intellij.platform.feedback.dialog.uiBlocks.RadioButtonItemData
import com.intellij.platform.feedback.dialog.uiBlocks.TextAreaBlock
import com.intellij.platform.feedback.dialog.uiBlocks.TopLabelBlock
import stardust.util.StardustBundle.message

class WritersideFeedbackDialog(project: Project?, forTest: Boolean)
    : BlockBasedFeedbackDialog<CommonFeedbackSystemData>(project, forTest) {

    /**
     * Reports from this form are tagged with the base version plus three.
     */
    override val myFeedbackJsonVersion: Int = super.myFeedbackJsonVersion + 3
    override val myFeedbackReportId: String = "writerside_feedback_report"
    /**
     * Lazy, so system data is gathered on first access rather than when the dialog is constructed.
     */
    override val mySystemInfoData: CommonFeedbackSystemData by lazy { CommonFeedbackSystemData.getCurrentData() }
    override val myShowFeedbackSystemInfoDialog = { showFeedbackSystemInfoDialog(myProject, mySystemInfoData) }
    override val myTitle = message("feedback.form.title")
    /**
     * These IDs are the keys the answers are reported under, so renaming one changes the report
     * format.
     */
    private val howDoYouFelIfWritersideNoLongerAvailableGroup = "how-do-you-feel-if-writerside-no-longer-available"
    private val veryDisappointedOption = "very-disappointed"
    private val somewhatDisappointedOption = "somewhat-disappointed"
    private val notDisappointedOption = "not-disappointed"
    private val whatTypeOfPeopleMostBenefitElement = "what-type-of-people-most-benefit"
    private val whatMainBenefitYouReceiveElement = "what-main-benefit-you-receive"
    private val howCanWeImproveElement = "how-can-we-improve"
    /**
     * Each radio option is built from a (label, ID) pair, so the translated label shown to the
     * user stays separate from the stable ID that is reported.
     */
    override val myBlocks: List<FeedbackBlock> = listOf(
        TopLabelBlock(message("feedback.form.block.title")),
        DescriptionBlock(message("feedback.form.description")),
        RadioButtonGroupBlock(
            message("feedback.form.question1"),
            listOf(
                message("feedback.form.question1.answer.very.disappointed") to veryDisappointedOption,
                message("feedback.form.question1.answer.somewhat.disappointed") to somewhatDisappointedOption,
                message("feedback.form.question1.answer.not.disappointed") to notDisappointedOption,
            ).map { RadioButtonItemData(it.first, it.second) },
            howDoYouFelIfWritersideNoLongerAvailableGroup
        ),
        TextAreaBlock(message("feedback.form.question2"), whatTypeOfPeopleMostBenefitElement),
        TextAreaBlock(message("feedback.form.question3"), whatMainBenefitYouReceiveElement),
        TextAreaBlock(message("feedback.form.question4"), howCanWeImproveElement),
    )

    init {
        // Kotlin runs initializers and init blocks in declaration order, so this call must stay
        // below myBlocks and the other overrides.
        init()
    }

    override fun showThanksNotification() {
        // The base notification still runs first, then this method posts an additional
        // informational one.
        super.showThanksNotification()

        val notification = Notification(
            /* groupId = */ FEEDBACK_NOTIFICATION_GROUP_ID,
            /* title = */ message("feedback.thank.you.notification.title"),
            /* content = */ message("feedback.thank.you.notification.content"),
            /* type = */ NotificationType.INFORMATION
        )
        // Posted without a project argument.
        Notifications.Bus.notify(notification)
    }
}
