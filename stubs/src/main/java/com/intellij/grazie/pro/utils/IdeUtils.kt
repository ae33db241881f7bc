// Stand-in for the host platform's text-check IDE helpers.
package com.intellij.grazie.pro.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

object IdeUtils {
  /** Runs the suspending block to its end in the calling thread. */
  @JvmStatic
  fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking(block = action)
}
