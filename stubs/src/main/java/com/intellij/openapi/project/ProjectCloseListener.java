// Stand-in for the host platform's ProjectCloseListener: told when a project is being closed.
package com.intellij.openapi.project;

import com.intellij.util.messages.Topic;

public interface ProjectCloseListener {
  Topic<ProjectCloseListener> TOPIC = new Topic<>(ProjectCloseListener.class);

  default void projectClosingBeforeSave(Project project) {
  }

  default void projectClosing(Project project) {
  }

  default void projectClosed(Project project) {
  }
}
