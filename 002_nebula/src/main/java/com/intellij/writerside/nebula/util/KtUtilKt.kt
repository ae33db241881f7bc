/*
 * Closes an AutoCloseable after running a block exactly once, like use, so that a failure in close
 * never hides the block's own exception.
 */
@file:JvmName("KtUtilKt")

package com.intellij.writerside.nebula.util

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
inline fun <T : AutoCloseable?, R> T.nonInlineUse(block: (T) -> R): R {
  contract {
    callsInPlace(block, InvocationKind.EXACTLY_ONCE)
  }

  var exception: Throwable? = null
  try {
    return block(this)
  } catch (e: Throwable) {
    exception = e
    throw e
  } finally {
    // A null receiver skips closing; when the block threw, a close failure is attached as
    // suppressed instead.
    when {
      this == null -> {}
      exception == null -> close()
      else -> try {
        close()
      } catch (closeException: Throwable) {
        exception.addSuppressed(closeException)
      }
    }
  }
}
