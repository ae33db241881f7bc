// Stand-in for the host platform's ProjectManagerListener: told when a project is being closed (topic ProjectManager.TOPIC).
package com.intellij.openapi.project;

public interface ProjectManagerListener {
  default void projectClosingBeforeSave(Project project) {
  }

  default void projectClosing(Project project) {
  }

  default void projectClosed(Project project) {
  }
}
