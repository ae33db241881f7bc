// Stand-in for the host platform's WriteAction: runs code under the write lock.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

public final class WriteAction {
  private WriteAction() {
  }

  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    return ApplicationManager.getApplication().runWriteAction(action);
  }

  public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
    ApplicationManager.getApplication().runWriteAction((ThrowableComputable<Object, E>)() -> {
      action.run();
      return null;
    });
  }

  /**
   * Runs the action on the calling thread; the platform's version hands it to the UI thread and
   * waits when called from another thread.
   */
  public static <T, E extends Throwable> T computeAndWait(ThrowableComputable<T, E> action) throws E {
    return compute(action);
  }

  public static <E extends Throwable> void runAndWait(ThrowableRunnable<E> action) throws E {
    run(action);
  }
}
