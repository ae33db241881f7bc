// Stand-in for the host platform's WriteCommandAction: runs a change as a named command under the write lock
// (the stand-in keeps no undo history, so names and groups are only kept).
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThrowableRunnable;

public abstract class WriteCommandAction {
  private WriteCommandAction() {
  }

  /**
   * The files are ignored; the platform first makes sure they are writable.
   */
  public static Builder writeCommandAction(Project project, PsiFile... files) {
    return new Builder(project);
  }

  public static Builder writeCommandAction(PsiFile file) {
    return new Builder(file.getProject());
  }

  public static void runWriteCommandAction(Project project, Runnable runnable) {
    CommandProcessor.getInstance().executeCommand(project, () -> ApplicationManager.getApplication().runWriteAction(runnable), null, null);
  }

  public static void runWriteCommandAction(Project project, String commandName, String groupId, Runnable runnable, PsiFile... files) {
    CommandProcessor.getInstance().executeCommand(project, () -> ApplicationManager.getApplication().runWriteAction(runnable), commandName, groupId);
  }

  public static <T> T runWriteCommandAction(Project project, Computable<T> computable) {
    Object[] result = new Object[1];
    CommandProcessor.getInstance().executeCommand(project, () -> result[0] = ApplicationManager.getApplication().runWriteAction(computable), null, null);
    @SuppressWarnings("unchecked") T value = (T)result[0];
    return value;
  }

  /** The settings of a command; run/compute run it. */
  public static final class Builder {
    private final Project project;
    private String name;
    private String groupId;

    Builder(Project project) {
      this.project = project;
    }

    public Builder withName(String name) {
      this.name = name;
      return this;
    }

    public Builder withGroupId(String groupId) {
      this.groupId = groupId;
      return this;
    }

    public Builder withGlobalUndo() {
      return this;
    }

    public Builder withUndoConfirmationPolicy(Object policy) {
      return this;
    }

    public Builder shouldRecordActionForActiveDocument(boolean value) {
      return this;
    }

    public <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
      compute(() -> {
        action.run();
        return null;
      });
    }

    /**
     * Runs on the calling thread and never uses the group id; the platform's version moves to the
     * UI thread and waits.
     */
    public <R, E extends Throwable> R compute(ThrowableComputable<R, E> action) throws E {
      CommandProcessor processor = CommandProcessor.getInstance();
      processor.enter(name, project);
      try {
        return ApplicationManager.getApplication().runWriteAction(action);
      }
      finally {
        processor.exit();
      }
    }
  }
}
