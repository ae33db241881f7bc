/*
 * Keeps an initialization flag in a state flow that notifyTrackerChannel sets and
 * waitForInitialization awaits, returning true once the flag is true or false after five seconds.
 */
package stardust.project

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class InitializationTracker {
  private val sharedFlow = MutableStateFlow(false)

  fun notifyTrackerChannel(initialized: Boolean) {
    runBlocking {
      sharedFlow.tryEmit(initialized)
    }
  }

  suspend fun waitForInitialization(): Boolean {
    val timeoutInMsec = 5000L
    return try {
      sharedFlow
        .withTimeout(timeoutInMsec)
        .transformWhile { value ->
          emit(value)
          // The negation keeps collection going while the flag is false and stops right after a
          // true is emitted. A state flow never completes, so only a true or the timeout ends the
          // wait.
          !value
        }
        .last()
    }
    catch (e: TimeoutCancellationException) {
      LOG.info("Writerside Solution was not initialized during $timeoutInMsec milliseconds")
      false
    }
  }

  private fun <T> Flow<T>.withTimeout(timeoutMillis: Long): Flow<T> {
    val that = this
    return flow {
      withTimeout(timeoutMillis) {
        emitAll(that)
      }
    }
  }
}
