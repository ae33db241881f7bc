/*
 * Downloads a URL into a file by way of a temporary file, with an optional content check and an
 * option to pick a fresh name instead of overwriting. downloadFileToDirectory takes the file name
 * from the last segment of the URL path when none is given and delegates to downloadFile.
 * downloadFile resolves the final path, passes it and the temporary file to
 * DownloadUtil.downloadAtomically, and turns a rejected content check into an IOException.
 */
package com.intellij.writerside.http

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.platform.templates.github.DownloadUtil
import com.intellij.util.text.UniqueNameGenerator
import java.io.File
import java.io.IOException
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import kotlin.io.path.isDirectory
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.nameWithoutExtension

/**
 * Runs a download in one go. A failure is reported as an exception, without any retry or fallback.
 */
object DownloadService {

  /**
   * By default an existing file is overwritten.
   */
  fun downloadFileToDirectory(
    url: URI,
    directory: Path,
    fileName: String? = null,
    fileExistAction: FileExistAction = FileExistAction.OVERWRITE,
    contentChecker: ((String) -> Boolean)? = null,
    progressIndicator: ProgressIndicator? = null,
  ): Path = downloadFile(
    url = url,
    path = directory.resolve(fileName ?: url.path.substringAfterLast('/')),
    fileExistAction = fileExistAction,
    contentChecker = contentChecker,
    progressIndicator = progressIndicator,
  )

  fun downloadFile(
    url: URI,
    path: Path,
    fileExistAction: FileExistAction = FileExistAction.OVERWRITE,
    contentChecker: ((String) -> Boolean)? = null,
    progressIndicator: ProgressIndicator? = null,
  ): Path {
    var tempFile: File? = null
    try {
      tempFile = createTempFile()
      // The final path is resolved before the download starts, so with GENERATE_NEW_NAME the name
      // is chosen from the directory contents at that moment.
      val finalPath = path.getFinalPath(fileExistAction)
      val isContentValid = DownloadUtil.downloadAtomically(
        progressIndicator,
        url.toString(),
        finalPath.toFile(),
        tempFile,
        contentChecker,
      )
      if (!isContentValid) {
        throw IOException("Content of the downloaded file is not valid")
      }
      return finalPath
    }
    finally {
      // Runs on success and on failure alike; File.delete only returns false when the temporary
      // file is already gone.
      tempFile?.delete()
    }
  }

  private fun createTempFile(): File = File.createTempFile("download", ".tmp").also { it.deleteOnExit() }

  enum class FileExistAction {
    OVERWRITE,
    GENERATE_NEW_NAME,
  }

  private fun Path.getFinalPath(fileExistAction: FileExistAction) = when (fileExistAction) {
    FileExistAction.OVERWRITE -> this
    FileExistAction.GENERATE_NEW_NAME -> unify(this)
  }

  private fun unify(path: Path): Path {
    // A path that does not exist yet is returned as is, so a new name is only generated when a
    // file would be overwritten.
    if (!Files.exists(path)) return path
    if (path.isDirectory()) throw IOException("Cannot unify directory: $path")
    val parent = path.parent
    // Names are compared without their extensions, so an existing report.txt also counts as taken
    // when report.pdf is being saved.
    val forbiddenNames = parent.listDirectoryEntries().map { it.nameWithoutExtension }
    val newName = UniqueNameGenerator.generateUniqueName(path.nameWithoutExtension, forbiddenNames)
    return parent.resolve("$newName.${path.extension}")
  }
}
