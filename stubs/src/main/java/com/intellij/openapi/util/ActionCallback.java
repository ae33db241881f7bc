// Stand-in for the host platform's ActionCallback: tells callbacks when an action is done or rejected.
package com.intellij.openapi.util;

import java.util.concurrent.CompletableFuture;

public class ActionCallback {
  public static final ActionCallback DONE = new ActionCallback().setDone();
  public static final ActionCallback REJECTED = new ActionCallback().setRejected();

  private final CompletableFuture<Void> future = new CompletableFuture<>();

  public ActionCallback setDone() {
    future.complete(null);
    return this;
  }

  public ActionCallback setRejected() {
    future.completeExceptionally(new RuntimeException("rejected"));
    return this;
  }

  public boolean isDone() {
    return future.isDone() && !future.isCompletedExceptionally();
  }

  public boolean isRejected() {
    return future.isCompletedExceptionally();
  }

  public boolean isProcessed() {
    return future.isDone();
  }

  public ActionCallback doWhenDone(Runnable runnable) {
    future.thenRun(runnable);
    return this;
  }

  public ActionCallback doWhenRejected(Runnable runnable) {
    future.exceptionally(e -> {
      runnable.run();
      return null;
    });
    return this;
  }

  public ActionCallback doWhenProcessed(Runnable runnable) {
    future.whenComplete((v, e) -> runnable.run());
    return this;
  }
}
