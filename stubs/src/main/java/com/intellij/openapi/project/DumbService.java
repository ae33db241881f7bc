// Stand-in for the host platform's DumbService: tells whether indexes are being built; the stand-in builds none, so it
// is always smart and runs "when smart" work at once.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;

public class DumbService {
  private final Project project;

  protected DumbService(Project project) {
    this.project = project;
  }

  public static DumbService getInstance(Project project) {
    return new DumbService(project);
  }

  public static boolean isDumb(Project project) {
    return false;
  }

  public static boolean isDumbAware(Object o) {
    return o instanceof DumbAware;
  }

  public Project getProject() {
    return project;
  }

  public boolean isDumb() {
    return false;
  }

  public void runWhenSmart(Runnable runnable) {
    runnable.run();
  }

  public void smartInvokeLater(Runnable runnable) {
    ApplicationManager.getApplication().invokeLater(runnable);
  }

  public void waitForSmartMode() {
  }

  public void completeJustSubmittedTasks() {
  }

  public <T> T runReadActionInSmartMode(com.intellij.openapi.util.Computable<T> computable) {
    return ApplicationManager.getApplication().runReadAction(computable);
  }
}
