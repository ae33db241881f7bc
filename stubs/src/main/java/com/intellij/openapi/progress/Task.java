// Stand-in for the host platform's Task: a job with a title that ProgressManager runs, with completion callbacks.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  protected final Project myProject;
  protected String myTitle;
  private final boolean canBeCancelled;

  protected Task(Project project, String title, boolean canBeCancelled) {
    myProject = project;
    myTitle = title;
    this.canBeCancelled = canBeCancelled;
  }

  public abstract void run(ProgressIndicator indicator);

  public void onSuccess() {
  }

  public void onCancel() {
  }

  public void onThrowable(Throwable error) {
    com.intellij.openapi.diagnostic.Logger.getInstance(Task.class).error(error);
  }

  public void onFinished() {
  }

  public final Project getProject() {
    return myProject;
  }

  public final String getTitle() {
    return myTitle;
  }

  public final Task setTitle(String title) {
    myTitle = title;
    return this;
  }

  public final boolean isCancellable() {
    return canBeCancelled;
  }

  public void queue() {
    // Returns only after the task and its callbacks finish, unlike the platform's queue for
    // background tasks.
    ProgressManager.getInstance().run(this);
  }

  public abstract static class Backgroundable extends Task {
    public Backgroundable(Project project, String title) {
      this(project, title, true);
    }

    public Backgroundable(Project project, String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    /**
     * The background option is ignored in this stub.
     */
    public Backgroundable(Project project, String title, boolean canBeCancelled, Object backgroundOption) {
      super(project, title, canBeCancelled);
    }
  }

  public abstract static class Modal extends Task {
    public Modal(Project project, String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }
  }
}
