package stardust.util

import kotlin.time.Duration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Creates a [Debouncer] that gathers submitted items until none has come for [debounceTime] and
 * then hands them to [function] in one batch.
 */
fun <T, R> debouncer(
  scope: CoroutineScope,
  debounceTime: Duration,
  function: suspend (List<T>) -> List<R>,
): Debouncer<T, R> = Debouncer(scope, debounceTime, function)

/**
 * Batches items: every [submit] restarts the wait; once the wait passes, the items submitted so far
 * go to the function in the order they came, and each submitter gets the result at its own
 * position. The function must return one result per item. If it fails, every submitter of that
 * batch gets the failure.
 */
class Debouncer<T, R> internal constructor(
  private val scope: CoroutineScope,
  private val debounceTime: Duration,
  private val function: suspend (List<T>) -> List<R>,
) {
  private val lock = Any()
  private var pending = mutableListOf<Pair<T, CompletableDeferred<R>>>()
  private var timer: Job? = null

  fun submit(item: T): Deferred<R> {
    val result = CompletableDeferred<R>()
    synchronized(lock) {
      pending.add(item to result)
      timer?.cancel()
      timer = scope.launch {
        delay(debounceTime)
        val batch = takeBatch()
        // The batch runs in a job of its own, so a later submit cancelling this timer cannot
        // cancel a batch that has already started.
        if (batch.isNotEmpty()) scope.launch { run(batch) }
      }
    }
    return result
  }

  private fun takeBatch(): List<Pair<T, CompletableDeferred<R>>> = synchronized(lock) {
    val batch = pending
    pending = mutableListOf()
    timer = null
    batch
  }

  private suspend fun run(batch: List<Pair<T, CompletableDeferred<R>>>) {
    try {
      val results = function(batch.map { it.first })
      batch.forEachIndexed { index, (_, deferred) -> deferred.complete(results[index]) }
    }
    catch (e: Throwable) {
      batch.forEach { (_, deferred) -> deferred.completeExceptionally(e) }
    }
  }
}
