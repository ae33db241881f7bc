// Stand-in for the host platform's flow helper debounceBatch: groups the values that come close together into one list.
package com.intellij.platform.util.coroutines.flow

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlin.time.Duration

/**
 * Emits the values gathered so far as one list once [duration] has passed without a new value; a value arriving earlier
 * restarts the wait. What is left when the upstream ends is emitted after the wait too.
 */
fun <T> Flow<T>.debounceBatch(duration: Duration): Flow<List<T>> = channelFlow {
  val batch = mutableListOf<T>()
  var generation = 0L
  collect { value ->
    val mine = synchronized(batch) {
      batch.add(value)
      ++generation
    }
    launch {
      delay(duration)
      val items = synchronized(batch) {
        if (generation != mine) null else batch.toList().also { batch.clear() }
      }
      if (!items.isNullOrEmpty()) send(items)
    }
  }
}
