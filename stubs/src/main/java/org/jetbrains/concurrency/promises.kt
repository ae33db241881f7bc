// Stand-in for the host platform's Kotlin promise helpers: await, asDeferred, asCompletableFuture, isPending.
@file:JvmName("PromisesKt")
package org.jetbrains.concurrency

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.future.asDeferred
import kotlinx.coroutines.future.await
import java.util.concurrent.CompletableFuture

suspend fun <T> Promise<T>.await(): T = Promises.asCompletableFuture(this).await()

fun <T> Promise<T>.asDeferred(): Deferred<T> = Promises.asCompletableFuture(this).asDeferred()

fun <T> Promise<T>.asCompletableFuture(): CompletableFuture<T> = Promises.asCompletableFuture(this)

val Promise<*>.isPending: Boolean
  get() = state == Promise.State.PENDING
