// Stand-in for the host platform's Kotlin extensions on VirtualFile (reading text, finding PSI, documents, folders).
package com.intellij.openapi.vfs

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.nio.file.Path

/**
 * Prefers a cached document's text here; the platform's readText reads the file's saved content.
 */
fun VirtualFile.readText(): String = VirtualFileUtil.readText(this)

val VirtualFile.isFile: Boolean
  get() = VirtualFileUtil.isFile(this)

fun VirtualFile.toNioPathOrNull(): Path? = VirtualFileUtil.toNioPathOrNull(this)

fun VirtualFile.findPsiFile(project: Project): PsiFile? = VirtualFileUtil.findPsiFile(this, project)

fun VirtualFile.findDocument(): Document? = VirtualFileUtil.findDocument(this)

fun VirtualFile.findOrCreateDirectory(relativePath: String): VirtualFile = VirtualFileUtil.findOrCreateDirectory(this, relativePath)

fun VirtualFile.resolveFromRootOrRelative(path: String): VirtualFile? = VirtualFileUtil.resolveFromRootOrRelative(this, path)
