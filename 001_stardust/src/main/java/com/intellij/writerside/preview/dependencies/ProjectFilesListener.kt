/*
 * Gathers the files touched by PSI changes in one project and hands them in batches to onChange on
 * the EDT. Every PSI tree callback goes through somePsiChanged, which pushes the changed file into
 * a shared flow; a coroutine started in the given scope debounces that flow by timeout
 * milliseconds and delivers each batch.
 */
package com.intellij.writerside.preview.dependencies

import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.util.coroutines.flow.debounceBatch
import com.intellij.psi.PsiTreeChangeAdapter
import com.intellij.psi.PsiTreeChangeEvent
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProjectFilesListener(
  scope: CoroutineScope,
  private val project: Project,
  private val onChange: (List<VirtualFile>) -> Unit,
  private val timeout: Int,
) : PsiTreeChangeAdapter() {

  /**
   * With replay 1 and DROP_OLDEST, tryEmit never suspends or fails; a slow collector loses the
   * oldest buffered files instead.
   */
  private val myFlow = MutableSharedFlow<VirtualFile>(
    replay = 1,
    onBufferOverflow = BufferOverflow.DROP_OLDEST,
  )

  init {
    scope.launch {
      myFlow
        .debounceBatch(timeout.toDuration(DurationUnit.MILLISECONDS))
        .collect { virtualFileList ->
          withContext(Dispatchers.EDT) {
            // A file edited several times within one batch arrives once.
            onChange(virtualFileList.distinct())
          }
        }
    }
  }

  override fun childAdded(event: PsiTreeChangeEvent) {
    somePsiChanged(event)
  }

  override fun childRemoved(event: PsiTreeChangeEvent) {
    somePsiChanged(event)
  }

  override fun childReplaced(event: PsiTreeChangeEvent) {
    somePsiChanged(event)
  }

  override fun childMoved(event: PsiTreeChangeEvent) {
    somePsiChanged(event)
  }

  override fun propertyChanged(event: PsiTreeChangeEvent) {
    somePsiChanged(event)
  }

  override fun childrenChanged(event: PsiTreeChangeEvent) {
    somePsiChanged(event)
  }

  private fun somePsiChanged(event: PsiTreeChangeEvent) {
    // Events that carry no PsiFile are skipped.
    val file = event.file ?: return
    if (project == file.project) myFlow.tryEmit(file.virtualFile)
  }
}
