/*
 * Two helpers: one reads a file's PSI text, using a read action when needed, and the other checks
 * whether a VFS event is a move or a delete.
 */
package com.intellij.writerside.nebula.cachesystem.client

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.psi.PsiManager
import nebula.util.fastReadActionIfNeeded

fun Project.getPsiFileText(vFile: VirtualFile): String? {
  // Null is also returned when no PSI file exists or the file is invalid.
  if (this.isDisposed) return null
  return fastReadActionIfNeeded {
    PsiManager.getInstance(this).findFile(vFile)?.takeIf { it.isValid }?.text
  }
}
/**
 * Any other event type, such as a create, gives false.
 */
fun VFileEvent.isDeletionOrMovement() : Boolean{
  return this is VFileMoveEvent || this is VFileDeleteEvent
}
