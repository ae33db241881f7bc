// Stand-in for the host platform's in-IDE feedback survey type: a survey run by its configuration.
package com.intellij.platform.feedback

open class InIdeFeedbackSurveyType<T : InIdeFeedbackSurveyConfig>(val feedbackSurveyConfig: T)
