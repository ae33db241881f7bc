// Stand-in for the host platform's ProgressIndicatorProvider: static access to the current thread's progress.
package com.intellij.openapi.progress;

public abstract class ProgressIndicatorProvider {
  public static ProgressIndicator getGlobalProgressIndicator() {
    return ProgressManager.getInstance().getProgressIndicator();
  }

  public static void checkCanceled() {
    ProgressManager.checkCanceled();
  }
}
