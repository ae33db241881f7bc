// Stand-in for the host platform's coroutine bridges of progress: blockingContext and currentThreadCoroutineScope.
@file:JvmName("CoroutinesKt")
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/** Runs blocking code from a coroutine; the stand-in has no context to carry over, so it runs the action. */
suspend fun <T> blockingContext(action: () -> T): T = action()

/** A scope for coroutines started from the current (blocking) code: a fresh scope on the host's background dispatcher. */
fun currentThreadCoroutineScope(): CoroutineScope = CoroutineScope(SupervisorJob() + host.Work.DISPATCHER)
