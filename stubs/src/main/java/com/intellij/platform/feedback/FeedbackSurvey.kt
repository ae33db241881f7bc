// Stand-in for the host platform's FeedbackSurvey: an extension that declares a feedback survey.
package com.intellij.platform.feedback

abstract class FeedbackSurvey {
  abstract val feedbackSurveyType: InIdeFeedbackSurveyType<*>
}
