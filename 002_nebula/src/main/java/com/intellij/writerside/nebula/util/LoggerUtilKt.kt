/*
 * Logs a throwable at debug, warn or error level, but silently drops control-flow and cancellation
 * exceptions instead of recording them.
 */
@file:JvmName("LoggerUtilKt")

package com.intellij.writerside.nebula.util

import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.CancellationException

fun Logger.safeDebugLogException(message: String, e: Throwable) {
  if (!isDebugEnabled) {
    return
  }
  // This CancellationException is java.util.concurrent's, which Kotlin's coroutine
  // CancellationException aliases on the JVM.
  when (e) {
    is ControlFlowException,
    is CancellationException,
      -> return
    else -> debug(message, e)
  }
}

fun Logger.safeWarnLogException(message: String, e: Throwable) {
  when (e) {
    is ControlFlowException,
    is CancellationException,
      -> return
    else -> warn(message, e)
  }
}

fun Logger.safeErrorLogException(e: Throwable) {
  when (e) {
    is ControlFlowException,
    is CancellationException,
      -> return
    else -> error(e)
  }
}
