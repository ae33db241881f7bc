// Stand-in for the host platform's AsyncPromise: a promise completed by setResult/setError, over a CompletableFuture.
package org.jetbrains.concurrency;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

public class AsyncPromise<T> implements CancellablePromise<T> {
  private final CompletableFuture<T> future;
  /** Handlers run in the order they were added (a future alone runs its dependents last-added first). */
  private CompletableFuture<Void> handlers;

  public AsyncPromise() {
    this(new CompletableFuture<>());
  }

  AsyncPromise(CompletableFuture<T> future) {
    this.future = future;
    handlers = future.handle((value, error) -> null);
  }

  private void whenComplete(java.util.function.BiConsumer<? super T, ? super Throwable> handler) {
    CompletableFuture<Void> previous;
    CompletableFuture<Void> next = new CompletableFuture<>();
    synchronized (this) {
      previous = handlers;
      handlers = next;
    }
    previous.whenComplete((ignored, error) -> {
      future.whenComplete(handler);
      next.complete(null);
    });
  }

  /** The future behind this promise. */
  public CompletableFuture<T> asCompletableFuture() {
    return future;
  }

  public boolean setResult(T result) {
    return future.complete(result);
  }

  public boolean setError(Throwable error) {
    return future.completeExceptionally(error);
  }

  /**
   * This stub wraps the message in a plain RuntimeException, unlike the platform's AsyncPromise,
   * which turns it into its own message-only error type.
   */
  public boolean setError(String message) {
    return setError(new RuntimeException(message));
  }

  @Override
  public Promise.State getState() {
    if (!future.isDone()) return Promise.State.PENDING;
    return future.isCompletedExceptionally() ? Promise.State.REJECTED : Promise.State.SUCCEEDED;
  }

  private static Throwable unwrap(Throwable t) {
    return t instanceof CompletionException && t.getCause() != null ? t.getCause() : t;
  }

  @Override
  public AsyncPromise<T> onSuccess(Consumer<? super T> handler) {
    whenComplete((value, error) -> {
      if (error == null) handler.accept(value);
    });
    return this;
  }

  @Override
  public AsyncPromise<T> onError(Consumer<? super Throwable> handler) {
    whenComplete((value, error) -> {
      if (error != null) handler.accept(unwrap(error));
    });
    return this;
  }

  @Override
  public AsyncPromise<T> onProcessed(Consumer<? super T> handler) {
    whenComplete((value, error) -> handler.accept(error == null ? value : null));
    return this;
  }

  @Override
  public <R> Promise<R> then(Function<? super T, ? extends R> handler) {
    return new AsyncPromise<R>(future.thenApply(handler));
  }

  @Override
  public <R> Promise<R> thenAsync(Function<? super T, ? extends Promise<R>> handler) {
    return new AsyncPromise<R>(future.thenCompose(value -> Promises.asCompletableFuture(handler.apply(value))));
  }

  @Override
  public Promise<T> processed(Promise<? super T> child) {
    if (child instanceof AsyncPromise<?> async) {
      @SuppressWarnings("unchecked") AsyncPromise<Object> target = (AsyncPromise<Object>)async;
      future.whenComplete((value, error) -> {
        if (error != null) target.setError(unwrap(error));
        else target.setResult(value);
      });
    }
    return this;
  }

  @Override
  public T blockingGet(int timeout, TimeUnit timeUnit) throws TimeoutException, ExecutionException {
    try {
      return future.get(timeout, timeUnit);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }
    catch (ExecutionException e) {
      if (e.getCause() instanceof RuntimeException re) throw re;
      if (e.getCause() instanceof Error er) throw er;
      throw e;
    }
  }

  @Override
  public void cancel() {
    cancel(true);
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    return future.cancel(mayInterruptIfRunning);
  }

  @Override
  public boolean isCancelled() {
    return future.isCancelled();
  }

  @Override
  public boolean isDone() {
    return future.isDone();
  }

  @Override
  public T get() throws InterruptedException, ExecutionException {
    return future.get();
  }

  @Override
  public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
    return future.get(timeout, unit);
  }

  static boolean isCancellation(Throwable t) {
    return unwrap(t) instanceof CancellationException;
  }
}
