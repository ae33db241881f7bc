// Stand-in for the host platform's ProgressManager: runs jobs in the calling thread under an indicator that
// checkCanceled() consults.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;

public class ProgressManager extends ProgressIndicatorProvider {
  private static final ProgressManager INSTANCE = new ProgressManager();
  private static final ThreadLocal<ProgressIndicator> current = new ThreadLocal<>();
  private static final ThreadLocal<Integer> nonCancelable = ThreadLocal.withInitial(() -> 0);

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  public static void checkCanceled() throws ProcessCanceledException {
    ProgressIndicator indicator = current.get();
    if (indicator != null && nonCancelable.get() == 0 && indicator.isCanceled()) throw new ProcessCanceledException();
  }

  /** Told that an indicator was cancelled; the cancellation is seen at the next checkCanceled(). */
  public static void canceled(ProgressIndicator indicator) {
  }

  public static ProgressIndicator getGlobalProgressIndicator() {
    return current.get();
  }

  public ProgressIndicator getProgressIndicator() {
    return current.get();
  }

  public boolean hasProgressIndicator() {
    return current.get() != null;
  }

  public void runProcess(Runnable process, ProgressIndicator indicator) {
    runProcess(() -> {
      process.run();
      return null;
    }, indicator);
  }

  public <T> T runProcess(Computable<T> process, ProgressIndicator indicator) {
    ProgressIndicator previous = current.get();
    if (indicator != null) current.set(indicator);
    boolean started = indicator != null && !indicator.isRunning();
    if (started) indicator.start();
    try {
      return process.compute();
    }
    finally {
      if (started) indicator.stop();
      current.set(previous);
    }
  }

  public void executeProcessUnderProgress(Runnable process, ProgressIndicator indicator) {
    runProcess(process, indicator);
  }

  public void executeNonCancelableSection(Runnable runnable) {
    computeInNonCancelableSection(() -> {
      runnable.run();
      return null;
    });
  }

  public <T, E extends Exception> T computeInNonCancelableSection(ThrowableComputable<T, E> computable) throws E {
    nonCancelable.set(nonCancelable.get() + 1);
    try {
      return computable.compute();
    }
    finally {
      nonCancelable.set(nonCancelable.get() - 1);
    }
  }

  public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, Project project) {
    try {
      // Unlike the platform, no modal progress dialog is shown and the process runs in the calling
      // thread; title and canBeCanceled are ignored.
      runProcess(process, new EmptyProgressIndicator());
      return true;
    }
    catch (ProcessCanceledException e) {
      return false;
    }
  }

  public <T, E extends Exception> T runProcessWithProgressSynchronously(ThrowableComputable<T, E> process, String title,
                                                                        boolean canBeCanceled, Project project) throws E {
    ProgressIndicator previous = current.get();
    current.set(new EmptyProgressIndicator());
    try {
      return process.compute();
    }
    finally {
      current.set(previous);
    }
  }

  /** Runs the task's job in the calling thread, then its completion callbacks on the UI thread. */
  public void run(Task task) {
    // Every task, Backgroundable ones included, runs synchronously in the calling thread here,
    // whereas the platform runs background tasks on a pooled thread and returns at once.
    EmptyProgressIndicator indicator = new EmptyProgressIndicator();
    Throwable error = null;
    try {
      runProcess(() -> task.run(indicator), indicator);
    }
    catch (Throwable t) {
      error = t;
    }
    Throwable failure = error;
    Runnable finish = () -> {
      if (failure instanceof ProcessCanceledException || indicator.isCanceled()) task.onCancel();
      else if (failure != null) task.onThrowable(failure);
      else task.onSuccess();
      task.onFinished();
    };
    ApplicationManager.getApplication().invokeAndWait(finish);
  }

  public void runProcessWithProgressAsynchronously(Task.Backgroundable task, ProgressIndicator indicator) {
    // The given indicator is ignored; run(task) makes its own.
    run(task);
  }
}
