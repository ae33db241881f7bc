// Stand-in for the host platform's in-IDE feedback survey configuration: when a survey is offered, and its notification and dialog.
package com.intellij.platform.feedback

import com.intellij.openapi.project.Project
import com.intellij.platform.feedback.dialog.BlockBasedFeedbackDialog
import com.intellij.platform.feedback.dialog.SystemDataJsonSerializable
import com.intellij.platform.feedback.impl.notification.RequestFeedbackNotification

interface InIdeFeedbackSurveyConfig {
  val surveyId: String

  /** The last day of the survey (a date value of the survey's choosing). */
  val lastDayOfFeedbackCollection: Any

  val requireIdeEAP: Boolean

  val respondNotificationActionLabel: String

  fun checkIdeIsSuitable(): Boolean

  fun checkExtraConditionSatisfied(project: Project): Boolean

  fun updateStateAfterDialogClosedOk(project: Project)

  fun updateStateAfterNotificationShowed(project: Project)

  fun createFeedbackDialog(project: Project, forTest: Boolean): BlockBasedFeedbackDialog<out SystemDataJsonSerializable>

  fun createNotification(project: Project, forTest: Boolean): RequestFeedbackNotification
}
