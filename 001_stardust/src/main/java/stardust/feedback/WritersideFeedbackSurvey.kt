/*
 * Registers the Writerside in-IDE survey by wrapping its configuration in an in-IDE survey type.
 */
package stardust.feedback

import com.intellij.platform.feedback.FeedbackSurvey
import com.intellij.platform.feedback.InIdeFeedbackSurveyConfig
import com.intellij.platform.feedback.InIdeFeedbackSurveyType

class WritersideFeedbackSurvey : FeedbackSurvey() {
    override val feedbackSurveyType: InIdeFeedbackSurveyType<InIdeFeedbackSurveyConfig> =
        InIdeFeedbackSurveyType(WritersideFeedbackSurveyConfig())
}
