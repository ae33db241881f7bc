// Stand-in for the host platform's coroutine-to-promise bridge: a promise that settles when a Deferred completes.
package com.intellij.openapi.rd.util

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

/** A promise that gets this Deferred's value, or its failure, once it completes. */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> Deferred<T>.toPromise(): Promise<T> {
  val promise = AsyncPromise<T>()
  invokeOnCompletion { failure ->
    if (failure != null) promise.setError(failure) else promise.setResult(getCompleted())
  }
  return promise
}
