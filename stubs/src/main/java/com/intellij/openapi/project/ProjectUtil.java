// Stand-in for the host platform's ProjectUtil: project helpers.
package com.intellij.openapi.project;

public final class ProjectUtil {
  private ProjectUtil() {
  }

  /** Whether notifications should stay silent for the project: only for the template project. */
  public static boolean isNotificationSilentMode(Project project) {
    return project == null || project.isDefault();
  }
}
