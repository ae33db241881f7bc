// Stand-in for the host platform's Invoker: runs tasks one after another on a background thread (optionally in a read
// action) until its parent disposable is gone.
package com.intellij.util.concurrency;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.CancellablePromise;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class Invoker implements Disposable {
  private final boolean readAction;
  private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "Invoker");
    thread.setDaemon(true);
    return thread;
  });
  private volatile boolean disposed;

  private Invoker(Disposable parent, boolean readAction) {
    this.readAction = readAction;
    Disposer.register(parent, this);
  }

  public static Invoker forBackgroundThreadWithReadAction(Disposable parent) {
    return new Invoker(parent, true);
  }

  public static Invoker forBackgroundThreadWithoutReadAction(Disposable parent) {
    return new Invoker(parent, false);
  }

  /**
   * Any thread other than the UI thread counts as valid here; the platform checks for this
   * invoker's own thread.
   */
  public boolean isValidThread() {
    return !ApplicationManager.getApplication().isDispatchThread();
  }

  /**
   * Always queues the task, even on the invoker's own thread, where the platform runs it at once.
   */
  public CancellablePromise<?> invoke(Runnable task) {
    return invokeLater(task);
  }

  public CancellablePromise<?> invokeLater(Runnable task) {
    return invokeLater(task, 0);
  }

  public CancellablePromise<?> invokeLater(Runnable task, int delayMillis) {
    AsyncPromise<Object> promise = new AsyncPromise<>();
    if (disposed) {
      promise.cancel();
      return promise;
    }
    host.Work.execute(executor, () -> {
      if (delayMillis > 0) {
        try {
          TimeUnit.MILLISECONDS.sleep(delayMillis);
        }
        catch (InterruptedException e) {
          promise.cancel();
          return;
        }
      }
      if (disposed || promise.isCancelled()) {
        promise.cancel();
        return;
      }
      try {
        if (readAction) ApplicationManager.getApplication().runReadAction(task);
        else task.run();
        promise.setResult(null);
      }
      catch (Throwable t) {
        promise.setError(t);
      }
    });
    return promise;
  }

  @Override
  public void dispose() {
    disposed = true;
    executor.shutdown();
  }
}
