/*
 * Provides one helper that resolves a filesystem path to an IntelliJ local virtual file.
 */
package com.intellij.writerside.nebula.cachesystem

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

fun getVirtualFileFromPath(file: Path): VirtualFile? = LocalFileSystem.getInstance().findFileByIoFile(file.toFile())
