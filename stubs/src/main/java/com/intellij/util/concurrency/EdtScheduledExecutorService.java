// Stand-in for the host platform's EdtScheduledExecutorService: runs tasks on the UI thread after a delay.
package com.intellij.util.concurrency;

import com.intellij.openapi.application.ApplicationManager;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class EdtScheduledExecutorService {
  private static final EdtScheduledExecutorService INSTANCE = new EdtScheduledExecutorService();

  public static EdtScheduledExecutorService getInstance() {
    return INSTANCE;
  }

  public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
    return AppExecutorUtil.getAppScheduledExecutorService()
      .schedule(() -> ApplicationManager.getApplication().invokeLater(command), delay, unit);
  }
}
