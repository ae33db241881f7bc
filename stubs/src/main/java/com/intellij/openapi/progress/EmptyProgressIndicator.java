// Stand-in for the host platform's EmptyProgressIndicator: an invisible indicator that can be cancelled.
package com.intellij.openapi.progress;

public class EmptyProgressIndicator extends EmptyProgressIndicatorBase implements StandardProgressIndicator {
  private volatile boolean canceled;

  @Override
  public void start() {
    super.start();
    canceled = false;
  }

  @Override
  public void cancel() {
    canceled = true;
  }

  @Override
  public boolean isCanceled() {
    return canceled;
  }
}
