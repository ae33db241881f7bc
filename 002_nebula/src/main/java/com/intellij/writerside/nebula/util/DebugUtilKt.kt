@file:JvmName("DebugUtilKt")

package com.intellij.writerside.nebula.util

/**
 * The calling thread's stack trace, one "class.method(file:line)" entry per frame, starting with
 * the caller of this function; kept by objects to show where they were created.
 */
fun dumpStackTraceAsStringArray(): Array<String> =
  Throwable().stackTrace
    .drop(1)
    .map { it.toString() }
    .toTypedArray()
