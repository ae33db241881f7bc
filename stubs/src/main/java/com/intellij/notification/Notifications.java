// Stand-in for the host platform's Notifications: posts notifications; here they are printed to stderr.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;

public interface Notifications {
  final class Bus {
    /** The host's gesture that waits for an action sees the notifications it posts. */
    public static volatile java.util.function.Consumer<String> observer;
    /** The notifications posted so far, newest last, as the host's notification list keeps them for their actions. */
    public static final java.util.List<Notification> posted = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void notify(Notification notification) {
      notify(notification, null);
    }

    public static void notify(Notification notification, Project project) {
      StringBuilder sb = new StringBuilder("[notification ").append(notification.getType()).append("] ");
      if (notification.getTitle() != null && !notification.getTitle().isEmpty()) sb.append(notification.getTitle()).append(": ");
      sb.append(notification.getContent());
      for (AnAction action : notification.getActions()) sb.append(" [").append(action.getTemplateText()).append(']');
      System.err.println(sb);
      posted.add(notification);
      java.util.function.Consumer<String> watcher = observer;
      if (watcher != null) watcher.accept(sb.toString());
    }
  }
}
