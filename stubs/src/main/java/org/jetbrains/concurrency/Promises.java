// Stand-in for the host platform's Promises: ready-made and combined promises.
package org.jetbrains.concurrency;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class Promises {
  private Promises() {
  }

  public static <T> Promise<T> resolvedPromise(T result) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setResult(result);
    return promise;
  }

  public static <T> Promise<T> resolvedPromise() {
    return resolvedPromise(null);
  }

  public static <T> CancellablePromise<T> resolvedCancellablePromise(T result) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setResult(result);
    return promise;
  }

  public static <T> Promise<T> rejectedPromise(Throwable error) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setError(error);
    return promise;
  }

  /**
   * As with AsyncPromise.setError(String), the text becomes a plain RuntimeException here, not the
   * platform's message-only error type.
   */
  public static <T> Promise<T> rejectedPromise(String error) {
    return rejectedPromise(new RuntimeException(error));
  }

  public static <T> Promise<T> rejectedPromise() {
    return rejectedPromise("rejected");
  }

  public static <T> CancellablePromise<T> rejectedCancellablePromise(String error) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setError(error);
    return promise;
  }

  /** The results of all promises, in order; rejected when one is rejected. */
  public static <T> Promise<List<T>> collectResults(Collection<? extends Promise<? extends T>> promises) {
    List<CompletableFuture<? extends T>> futures = new ArrayList<>();
    for (Promise<? extends T> promise : promises) futures.add(asCompletableFuture(promise));
    // CompletableFuture.allOf fails only after every future has settled, so this stub rejects only
    // once the other promises finish, unlike the platform's collectResults, which rejects as soon
    // as one promise fails.
    CompletableFuture<List<T>> all = CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new)).thenApply(ignored -> {
      List<T> results = new ArrayList<>();
      for (CompletableFuture<? extends T> future : futures) results.add(future.join());
      return results;
    });
    return new AsyncPromise<>(all);
  }

  /** Like {@link #collectResults(Collection)}; with ignoreErrors, failed promises are left out of the list instead of failing it. */
  public static <T> Promise<List<T>> collectResults(Collection<? extends Promise<? extends T>> promises, boolean ignoreErrors) {
    if (!ignoreErrors) return collectResults(promises);
    List<CompletableFuture<java.util.Optional<T>>> futures = new ArrayList<>();
    for (Promise<? extends T> promise : promises) {
      futures.add(asCompletableFuture(promise).handle((value, error) -> error == null ? java.util.Optional.ofNullable(value) : null));
    }
    CompletableFuture<List<T>> all = CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new)).thenApply(ignored -> {
      List<T> results = new ArrayList<>();
      for (CompletableFuture<java.util.Optional<T>> future : futures) {
        java.util.Optional<T> result = future.join();
        if (result != null) results.add(result.orElse(null));
      }
      return results;
    });
    return new AsyncPromise<>(all);
  }

  @SuppressWarnings("unchecked")
  public static <T> CompletableFuture<T> asCompletableFuture(Promise<T> promise) {
    if (promise instanceof AsyncPromise<?> async) return (CompletableFuture<T>)async.asCompletableFuture();
    CompletableFuture<T> future = new CompletableFuture<>();
    promise.onSuccess(future::complete).onError(future::completeExceptionally);
    return future;
  }
}
