/*
 * Generates default file names for new images and topics that do not collide with names already in
 * the solution, comparing names case-insensitively. It also saves unsaved editor documents to
 * disk, refreshes the file system and restarts analysis.
 */
package com.intellij.writerside.helpers

import com.intellij.ide.SaveAndSyncHandler
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.text.UniqueNameGenerator
import org.apache.commons.io.FilenameUtils
import stardust.project.HelpSolution
import stardust.util.ImageFileInfo

/**
 * Existing names and the requested name are lowercased before comparison. The lowercase result
 * then has its stem swapped back to the caller's casing.
 */
private fun generateUniqueDefaultName(existingBaseNames: Set<String>, baseName: String): String {
  val extension = FilenameUtils.getExtension(baseName)
  val original = FilenameUtils.getBaseName(baseName)
  val name = original.lowercase()
  val nameGenerator = UniqueNameGenerator()
  existingBaseNames.forEach { existingName ->
    nameGenerator.addExistingName(
      FilenameUtils.getBaseName(
        existingName.lowercase()
      )
    )
  }

  // For "Intro.png" when "intro.png" exists, the generator returns "intro_" plus a number.
  // Replacing "intro" with "Intro" and adding ".png" gives "Intro_N.png".
  return nameGenerator.generateUniqueName(name, "", "", "_", "")
    .replace(name.removeSuffixIfExists(), original.removeSuffixIfExists()) + "." + extension
}

/**
 * Strips a trailing underscore-and-digits run, e.g. "shot_12" becomes "shot", so the stem swap
 * still matches when the requested name already ends in a number.
 */
private fun String.removeSuffixIfExists() = replace("_\\d+$".toRegex(), "")

fun generateUniqueDefaultImageName(solution: HelpSolution, name: String): String =
  generateUniqueDefaultName(solution.imageList().asSequence().map { image: ImageFileInfo -> image.file.name.lowercase() }
                              .toSet(), name)

fun generateUniqueDefaultTopicName(solution: HelpSolution, name: String): String {
  val uniqueDefaultName =
    generateUniqueDefaultName(solution.topicList().asSequence()
                                .map { ti -> ti.file.name.lowercase() }
                                .toSet(), name)
  // Unlike the image variant, this drops the extension and returns only the base name.
  return FilenameUtils.getBaseName(uniqueDefaultName)
}

/**
 * Documents are saved first so that the refreshes see current disk content. true asks for an
 * asynchronous file-system refresh.
 */
fun HelpSolution.saveAndRefreshAll() {
  FileDocumentManager.getInstance().saveAllDocuments()

  val saveAndSyncHandler = SaveAndSyncHandler.getInstance()
  saveAndSyncHandler.refreshOpenFiles()
  VirtualFileManager.getInstance().refreshWithoutFileWatcher(true)

  restartCodeAnalyzer()
}
