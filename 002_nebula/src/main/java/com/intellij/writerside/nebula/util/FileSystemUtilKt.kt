/*
 * Resolves the project's base path to a local virtual file, and deletes a directory tree from the
 * bottom up.
 */
@file:JvmName("FileSystemUtilKt")

package com.intellij.writerside.nebula.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.FileVisitor
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes
import org.jetbrains.annotations.ApiStatus

/**
 * Yields null when the project has no base path or the local file system finds no file there.
 */
fun Project.findProjectRoot(): VirtualFile? =
  basePath?.let {
    LocalFileSystem.getInstance().findFileByPath(it)
  }

@ApiStatus.Internal
@Throws(IOException::class)
fun deleteFolderRecursively(folder: Path) {
  // Files go as they are visited and each directory only after its contents, so it is empty when
  // deleted; any failure is rethrown, stops the walk and keeps earlier deletions.
  Files.walkFileTree(folder, object : FileVisitor<Path> {
    override fun preVisitDirectory(dir: Path, attrs: BasicFileAttributes): FileVisitResult {
      return FileVisitResult.CONTINUE
    }

    override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
      Files.delete(file)
      return FileVisitResult.CONTINUE
    }

    override fun visitFileFailed(file: Path, exc: IOException): FileVisitResult {
      throw exc
    }

    override fun postVisitDirectory(dir: Path, exc: IOException?): FileVisitResult {
      if (exc != null) throw exc
      Files.delete(dir)
      return FileVisitResult.CONTINUE
    }
  })
}
