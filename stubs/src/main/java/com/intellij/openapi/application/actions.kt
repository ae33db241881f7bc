// Stand-in for the host platform's Kotlin action helpers: read/write actions and UI-thread calls as plain and suspend functions.
@file:JvmName("ActionsKt")
package com.intellij.openapi.application

import com.intellij.openapi.util.Computable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun <T> runReadAction(action: () -> T): T = ApplicationManager.getApplication().runReadAction(Computable { action() })

fun <T> runWriteAction(action: () -> T): T = ApplicationManager.getApplication().runWriteAction(Computable { action() })

/** A write action that undo does not record; the stand-in has no undo, so it is a plain write action. */
fun <T> runUndoTransparentWriteAction(action: () -> T): T = runWriteAction(action)

/** Runs the action under the read lock on a background thread. */
suspend fun <T> readAction(action: () -> T): T = withContext(host.Work.DISPATCHER) { runReadAction(action) }

suspend fun <T> smartReadAction(project: com.intellij.openapi.project.Project, action: () -> T): T = readAction(action)

/** Runs the action under the write lock on the UI thread. */
suspend fun <T> writeAction(action: () -> T): T = withContext(Dispatchers.EDT) { runWriteAction(action) }

fun invokeLater(modalityState: ModalityState? = null, runnable: () -> Unit) {
  ApplicationManager.getApplication().invokeLater({ runnable() }, modalityState ?: ModalityState.defaultModalityState())
}

fun invokeAndWaitIfNeeded(modalityState: ModalityState? = null, runnable: () -> Unit) {
  ApplicationManager.getApplication().invokeAndWait({ runnable() }, modalityState ?: ModalityState.defaultModalityState())
}
