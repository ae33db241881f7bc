// Stand-in for the host's idle time in the start: "idle" stands for the user leaving the IDE idle for a while, after
// which the host asks each registered idle feedback survey (<feedback.idleFeedbackSurvey>) whether it is to be offered:
// within its last day of feedback collection, in a suitable IDE (an EAP build where it asks for one), with its extra
// condition met; an offered survey shows its notification, whose action opens the survey's dialog.
package com.intellij.platform.feedback.impl;

import com.intellij.notification.NotificationAction;
import com.intellij.platform.feedback.FeedbackSurvey;
import com.intellij.platform.feedback.InIdeFeedbackSurveyConfig;
import com.intellij.platform.feedback.impl.notification.RequestFeedbackNotification;
import host.Command;
import host.Extensions;
import host.HostProject;

import java.io.PrintStream;
import java.time.LocalDate;

public final class IdleCommand implements Command {
  @Override
  public String name() {
    return "idle";
  }

  @Override
  public void run(HostProject project, String args, PrintStream out) {
    for (Object o : Extensions.instances("com.intellij.feedback.idleFeedbackSurvey")) {
      if (!(o instanceof FeedbackSurvey survey)) continue;
      InIdeFeedbackSurveyConfig config = (InIdeFeedbackSurveyConfig)survey.getFeedbackSurveyType().getFeedbackSurveyConfig();
      String name = "Feedback survey " + config.getSurveyId() + " (" + survey.getClass().getSimpleName() + ")";
      // The last day is a date value whose text is the ISO date.
      LocalDate lastDay = LocalDate.parse(String.valueOf(config.getLastDayOfFeedbackCollection()));
      String reason = LocalDate.now().isAfter(lastDay) ? "its last day of feedback collection, " + lastDay + ", has passed"
                      : config.getRequireIdeEAP() ? "it asks for an EAP build of the IDE"
                      : !config.checkIdeIsSuitable() ? "the IDE is not suitable for it"
                      : !config.checkExtraConditionSatisfied(project) ? "its extra condition is not met"
                      : null;
      if (reason != null) {
        out.println(name + ": not offered, " + reason + ".");
        continue;
      }
      RequestFeedbackNotification notification = config.createNotification(project, false);
      notification.addAction(NotificationAction.createSimpleExpiring(config.getRespondNotificationActionLabel(),
                                                                     () -> config.createFeedbackDialog(project, false).show()));
      notification.notify(project);
      config.updateStateAfterNotificationShowed(project);
      out.println(name + ": offered: " + notification.getContent() + " [" + config.getRespondNotificationActionLabel() + "]");
    }
  }
}
