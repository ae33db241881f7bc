// Stand-in for the host platform's UpdateChecker: here only the notification group of update results.
package com.intellij.openapi.updateSettings.impl;

import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;

public final class UpdateChecker {
  private UpdateChecker() {
  }

  public static NotificationGroup getNotificationGroupForIdeUpdateResults() {
    return NotificationGroupManager.getInstance().getNotificationGroup("IDE and Plugin Updates");
  }
}
