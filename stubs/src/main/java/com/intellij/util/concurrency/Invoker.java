// Stand-in for the host platform's Invoker: runs tasks one after another on its own background thread (optionally inside a read action).
package com.intellij.util.concurrency;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.CancellablePromise;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Invoker implements Disposable {
  private final boolean readAction;
  private final ExecutorService executor;
  private volatile Thread thread;

  private Invoker(String name, Disposable parent, boolean readAction) {
    this.readAction = readAction;
    this.executor = Executors.newSingleThreadExecutor(r -> {
      Thread t = new Thread(r, name);
      t.setDaemon(true);
      thread = t;
      return t;
    });
    Disposer.register(parent, this);
  }

  public static Invoker forBackgroundThreadWithReadAction(Disposable parent) {
    return new Invoker("Invoker (read action)", parent, true);
  }

  public static Invoker forBackgroundThreadWithoutReadAction(Disposable parent) {
    return new Invoker("Invoker", parent, false);
  }

  public boolean isValidThread() {
    return Thread.currentThread() == thread;
  }

  /** Runs the task on this invoker's thread: at once when called there, else queued. */
  public CancellablePromise<?> invoke(Runnable task) {
    if (isValidThread()) {
      AsyncPromise<Object> promise = new AsyncPromise<>();
      run(task, promise);
      return promise;
    }
    return invokeLater(task);
  }

  public CancellablePromise<?> invokeLater(Runnable task) {
    AsyncPromise<Object> promise = new AsyncPromise<>();
    executor.execute(() -> run(task, promise));
    return promise;
  }

  private void run(Runnable task, AsyncPromise<Object> promise) {
    try {
      if (readAction) ApplicationManager.getApplication().runReadAction(task);
      else task.run();
      promise.setResult(null);
    } catch (Throwable e) {
      promise.setError(e);
    }
  }

  @Override
  public void dispose() {
    executor.shutdownNow();
  }
}
