// Stand-in for the host platform's AppExecutorUtil: the application's pool for background work.
package com.intellij.util.concurrency;

import host.HostApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class AppExecutorUtil {
  private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "Scheduled executor");
    thread.setDaemon(true);
    return thread;
  });

  private AppExecutorUtil() {
  }

  public static ExecutorService getAppExecutorService() {
    return HostApplication.getInstance().getPool();
  }

  public static ScheduledExecutorService getAppScheduledExecutorService() {
    return scheduler;
  }

  /** An executor of the application pool; the stand-in does not bound how many tasks run at once. */
  public static ExecutorService createBoundedApplicationPoolExecutor(String name, int maxThreads) {
    return HostApplication.getInstance().getPool();
  }
}
