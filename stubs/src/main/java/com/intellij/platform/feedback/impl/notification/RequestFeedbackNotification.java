// Stand-in for the host platform's RequestFeedbackNotification: the notification that asks the user for feedback.
package com.intellij.platform.feedback.impl.notification;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;

public class RequestFeedbackNotification extends Notification {
  public RequestFeedbackNotification(String groupId, String title, String content) {
    super(groupId, title, content, NotificationType.INFORMATION);
  }
}
