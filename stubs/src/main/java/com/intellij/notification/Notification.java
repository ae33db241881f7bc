// Stand-in for the host platform's Notification: a message of a group with title, content, type and actions; notifying prints it to stderr.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public class Notification {
  private final String groupId;
  private final NotificationType type;
  private String title;
  private String subtitle;
  private String content;
  private Icon icon;
  private String displayId;
  private boolean suggestionType;
  private NotificationListener listener;
  private boolean expired;
  private final List<AnAction> actions = new ArrayList<>();

  public Notification(String groupId, String content, NotificationType type) {
    this(groupId, "", content, type);
  }

  public Notification(String groupId, String title, String content, NotificationType type) {
    this.groupId = groupId;
    this.title = title;
    this.content = content;
    this.type = type;
  }

  public String getGroupId() {
    return groupId;
  }

  public NotificationType getType() {
    return type;
  }

  public String getTitle() {
    return title;
  }

  public Notification setTitle(String title) {
    this.title = title;
    return this;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public Notification setSubtitle(String subtitle) {
    this.subtitle = subtitle;
    return this;
  }

  public String getContent() {
    return content;
  }

  public Notification setContent(String content) {
    this.content = content;
    return this;
  }

  public Icon getIcon() {
    return icon;
  }

  public Notification setIcon(Icon icon) {
    this.icon = icon;
    return this;
  }

  public Notification setDisplayId(String displayId) {
    this.displayId = displayId;
    return this;
  }

  public Notification setSuggestionType(boolean suggestionType) {
    this.suggestionType = suggestionType;
    return this;
  }

  public NotificationListener getListener() {
    return listener;
  }

  public Notification setListener(NotificationListener listener) {
    this.listener = listener;
    return this;
  }

  public Notification addAction(AnAction action) {
    actions.add(action);
    return this;
  }

  public List<AnAction> getActions() {
    return List.copyOf(actions);
  }

  public boolean isExpired() {
    return expired;
  }

  /**
   * This stub only sets the flag, whereas the platform's expire also hides a shown balloon and
   * runs the notification's when-expired callbacks.
   */
  public void expire() {
    expired = true;
  }

  public void notify(Project project) {
    Notifications.Bus.notify(this, project);
  }
}
