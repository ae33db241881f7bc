// Stand-in for the host platform's NonBlockingReadAction: a read action submitted to an executor, dropped when expired.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.CancellablePromise;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class NonBlockingReadAction<T> {
  private final Callable<T> computation;
  private final List<Disposable> expireWith = new ArrayList<>();
  private ModalityState uiState;
  private Consumer<? super T> uiConsumer;

  NonBlockingReadAction(Callable<T> computation) {
    this.computation = computation;
  }

  public NonBlockingReadAction<T> expireWith(Disposable parent) {
    expireWith.add(parent);
    return this;
  }

  public NonBlockingReadAction<T> inSmartMode(Project project) {
    // Ignored here: the computation runs even while indexing, whereas the host waits for smart
    // mode.
    return this;
  }

  public NonBlockingReadAction<T> withDocumentsCommitted(Project project) {
    // Ignored here: the host first waits until the project's documents are committed.
    return this;
  }

  /** Keys for dropping a computation superseded by a newer one with equal keys; the stand-in runs each one. */
  public NonBlockingReadAction<T> coalesceBy(Object... equality) {
    return this;
  }

  public NonBlockingReadAction<T> finishOnUiThread(ModalityState state, Consumer<? super T> uiThreadAction) {
    uiState = state;
    uiConsumer = uiThreadAction;
    return this;
  }

  private boolean isExpired() {
    for (Disposable disposable : expireWith) {
      if (Disposer.isDisposed(disposable)) return true;
    }
    return false;
  }

  public CancellablePromise<T> submit(Executor executor) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    executor.execute(() -> {
      if (promise.isCancelled()) return;
      if (isExpired()) {
        promise.cancel();
        return;
      }
      try {
        // One blocking read action with no restart, whereas the host cancels and reruns the
        // computation when a write action starts.
        T result = ApplicationManager.getApplication().runReadAction(
          (com.intellij.openapi.util.ThrowableComputable<T, Exception>)computation::call);
        if (uiConsumer != null) {
          ApplicationManager.getApplication().invokeLater(() -> {
            if (isExpired()) {
              promise.cancel();
              return;
            }
            uiConsumer.accept(result);
            promise.setResult(result);
          }, uiState);
        }
        else {
          promise.setResult(result);
        }
      }
      catch (CancellationException | com.intellij.openapi.progress.ProcessCanceledException e) {
        promise.cancel();
      }
      catch (Throwable t) {
        promise.setError(t);
      }
    });
    return promise;
  }

  public T executeSynchronously() {
    try {
      return ApplicationManager.getApplication().runReadAction(
        (com.intellij.openapi.util.ThrowableComputable<T, Exception>)computation::call);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
