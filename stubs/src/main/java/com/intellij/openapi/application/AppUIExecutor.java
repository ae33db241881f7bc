// Stand-in for the host platform's AppUIExecutor: runs tasks later on the UI thread unless an expiry disposable is gone.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class AppUIExecutor {
  private final List<Disposable> expireWith;

  private AppUIExecutor(List<Disposable> expireWith) {
    this.expireWith = expireWith;
  }

  public static AppUIExecutor onUiThread() {
    return new AppUIExecutor(List.of());
  }

  public static AppUIExecutor onUiThread(ModalityState state) {
    // The state is ignored in this stub, unlike the host, which runs the work only under that
    // modality.
    return onUiThread();
  }

  public static AppUIExecutor onWriteThread() {
    return onUiThread();
  }

  public AppUIExecutor expireWith(Disposable parentDisposable) {
    List<Disposable> list = new ArrayList<>(expireWith);
    list.add(parentDisposable);
    return new AppUIExecutor(list);
  }

  public AppUIExecutor later() {
    return this;
  }

  private boolean expired() {
    for (Disposable disposable : expireWith) {
      if (Disposer.isDisposed(disposable)) return true;
    }
    return false;
  }

  public void execute(Runnable command) {
    ApplicationManager.getApplication().invokeLater(() -> {
      if (!expired()) command.run();
    });
  }

  public CompletableFuture<Void> submit(Runnable task) {
    CompletableFuture<Void> future = new CompletableFuture<>();
    ApplicationManager.getApplication().invokeLater(() -> {
      if (expired()) {
        future.cancel(false);
        return;
      }
      try {
        task.run();
        future.complete(null);
      }
      catch (Throwable t) {
        future.completeExceptionally(t);
      }
    });
    return future;
  }
}
