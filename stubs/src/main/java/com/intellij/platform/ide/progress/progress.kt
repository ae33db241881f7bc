// Stand-in for the host platform's progress runners for coroutines: the work runs with a title and no visible progress.
@file:JvmName("TasksKt")
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/** Runs the action on a background dispatcher (the title would be shown in the status bar). */
suspend fun <T> withBackgroundProgress(
  project: Project,
  title: String,
  cancellable: Boolean = true,
  action: suspend CoroutineScope.() -> T,
): T = withContext(host.Work.DISPATCHER, action)

/** Runs the action and waits for it, blocking the caller (a modal progress dialog would be shown). */
fun <T> runWithModalProgressBlocking(project: Project, title: String, action: suspend CoroutineScope.() -> T): T =
  runBlocking(host.Work.DISPATCHER, action)
