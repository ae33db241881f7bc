// Stand-in for the host platform's ProcessIOExecutorService: the shared pool that reads process output and waits for processes.
package com.intellij.execution.process;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unbounded pool: each task that no idle thread takes gets a new daemon thread, and threads idle
 * for a minute end.
 */
public final class ProcessIOExecutorService extends ThreadPoolExecutor {
  public static final ProcessIOExecutorService INSTANCE = new ProcessIOExecutorService();

  private ProcessIOExecutorService() {
    super(0, Integer.MAX_VALUE, 1, TimeUnit.MINUTES, new SynchronousQueue<>(), new Threads());
  }

  private static final class Threads implements java.util.concurrent.ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable r) {
      Thread thread = new Thread(r, "process I/O " + count.incrementAndGet());
      thread.setDaemon(true);
      return thread;
    }
  }
}
