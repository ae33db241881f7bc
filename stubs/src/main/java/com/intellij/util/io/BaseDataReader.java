// Stand-in for the host platform's BaseDataReader: reads a stream on a pooled thread until it ends.
package com.intellij.util.io;

import com.intellij.openapi.application.ApplicationManager;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public abstract class BaseDataReader {
  protected final SleepingPolicy mySleepingPolicy;
  private volatile boolean stopped;
  private Future<?> finishedFuture;

  protected BaseDataReader(SleepingPolicy sleepingPolicy) {
    mySleepingPolicy = sleepingPolicy == null ? SleepingPolicy.BLOCKING : sleepingPolicy;
  }

  /** Starts reading on a pooled thread named after what is read. */
  protected void start(String presentableName) {
    finishedFuture = executeOnPooledThread(() -> {
      String oldName = Thread.currentThread().getName();
      Thread.currentThread().setName("reader: " + presentableName);
      try {
        doRun();
      }
      finally {
        Thread.currentThread().setName(oldName);
      }
    });
  }

  protected Future<?> executeOnPooledThread(Runnable runnable) {
    return ApplicationManager.getApplication().executeOnPooledThread(runnable);
  }

  private void doRun() {
    try {
      while (true) {
        boolean read = readAvailable();
        if (stopped && !read) break;
        if (!read) {
          if (isStreamClosed()) break;
          int sleep = mySleepingPolicy.getTimeToSleep(false);
          if (sleep > 0) Thread.sleep(sleep);
        }
      }
    }
    catch (IOException | InterruptedException e) {
      // the stream went away: reading ends
    }
    finally {
      try {
        close();
      }
      catch (IOException ignored) {
      }
    }
  }

  /** Reads what there is; false when nothing was read. */
  protected abstract boolean readAvailable() throws IOException;

  /** True once the stream has ended. */
  protected abstract boolean isStreamClosed();

  protected abstract void close() throws IOException;

  public void stop() {
    stopped = true;
  }

  /** Waits until the whole stream has been read. */
  public void waitFor() throws InterruptedException {
    if (finishedFuture == null) return;
    try {
      finishedFuture.get();
    }
    catch (ExecutionException e) {
      // the reader failed; nothing more will come
    }
  }

  /** How long a reader rests when the stream has nothing to give. */
  public interface SleepingPolicy {
    int getTimeToSleep(boolean wasActive);

    /** Blocking reads: the reader waits in the read itself. */
    SleepingPolicy BLOCKING = wasActive -> 0;
    SleepingPolicy SIMPLE = wasActive -> wasActive ? 1 : 5;
  }
}
