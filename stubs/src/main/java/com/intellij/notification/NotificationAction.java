// Stand-in for the host platform's NotificationAction: an action shown in a notification.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

public abstract class NotificationAction extends DumbAwareAction {
  public NotificationAction(String text) {
    super(text);
  }

  public abstract void actionPerformed(AnActionEvent e, Notification notification);

  @Override
  public void actionPerformed(AnActionEvent e) {
    // This stub always passes a null notification, so createSimpleExpiring expires nothing on this
    // path, unlike the platform, which takes the notification from the event's data context.
    actionPerformed(e, null);
  }

  public static NotificationAction createSimple(String text, Runnable action) {
    return new NotificationAction(text) {
      @Override
      public void actionPerformed(AnActionEvent e, Notification notification) {
        action.run();
      }
    };
  }

  /** An action that expires its notification after it runs. */
  public static NotificationAction createSimpleExpiring(String text, Runnable action) {
    return new NotificationAction(text) {
      @Override
      public void actionPerformed(AnActionEvent e, Notification notification) {
        action.run();
        if (notification != null) notification.expire();
      }
    };
  }
}
