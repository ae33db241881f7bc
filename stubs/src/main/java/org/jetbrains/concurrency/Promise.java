// Stand-in for the host platform's Promise: a result that arrives later, with callbacks.
package org.jetbrains.concurrency;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

public interface Promise<T> {
  enum State { PENDING, SUCCEEDED, REJECTED }

  State getState();

  default boolean isSucceeded() {
    return getState() == State.SUCCEEDED;
  }

  default boolean isRejected() {
    return getState() == State.REJECTED;
  }

  Promise<T> onSuccess(Consumer<? super T> handler);

  Promise<T> onError(Consumer<? super Throwable> handler);

  /** Called with the result, or with null when the promise was rejected. */
  Promise<T> onProcessed(Consumer<? super T> handler);

  <R> Promise<R> then(Function<? super T, ? extends R> handler);

  <R> Promise<R> thenAsync(Function<? super T, ? extends Promise<R>> handler);

  Promise<T> processed(Promise<? super T> child);

  /** Waits for the result; null on timeout. Throws what the promise was rejected with. */
  T blockingGet(int timeout, TimeUnit timeUnit) throws TimeoutException, ExecutionException;

  default T blockingGet(int timeoutMillis) throws TimeoutException, ExecutionException {
    return blockingGet(timeoutMillis, TimeUnit.MILLISECONDS);
  }
}
