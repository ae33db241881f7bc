/*
 * Declares the operations for building resources from directories, explicit file sets or both,
 * looking them up by id, and editing their files and preload flags. It also covers caching or
 * uncaching single files and listing ids and cached paths.
 */
package com.intellij.writerside.nebula.cachesystem

import com.intellij.writerside.nebula.cachesystem.api.FileChangesListener
import com.intellij.writerside.nebula.cachesystem.api.ResourceNotifierPublic

import java.nio.file.Path

interface ResourceManagement {

  fun getResourceById(id: String): ResourceNotifierPublic?

  fun createResourceFromDirectory(
    directoryPath: Path,
    resourceType: ResourceType,
    recursive: Boolean = false,
    id: String? = null
  ): ResourceNotifierPublic?

  fun createResourceFromSetOfFiles(files: Set<Path>, resourceType: ResourceType, id: String): ResourceNotifierPublic

  /**
   * Each directory carries its own recursive flag, matching the recursive parameter of
   * createResourceFromDirectory.
   */
  fun createResourceFromFilesAndDirectories(files: Set<Path>, directoriesWithRecursiveFlag: Map<Path, Boolean>, resourceType: ResourceType, id: String): ResourceNotifierPublic

  fun removeResource(id: String)

  fun addFileToResource(resourceId: String, file: Path, preload: Boolean = false)

  fun addDirectoryToResource(resourceId: String, directory: Path, recursive: Boolean = false, preload: Boolean = false, id: String? = null)

  fun removeFileFromResource(resourceId: String, file: Path)

  fun setFileAlwaysPreloadProperty(resourceId: String, file: Path, value: Boolean)

  fun cacheFileIfAlreadyUsed(resourceId: String, file: Path): FileChangesListener?

  fun uncacheFile(resourceId: String, file: Path): FileChangesListener?

  fun getListOfResourcesIds(): Set<String>

  /**
   * Returns a set because several resources can track the same directory.
   */
  fun getResourceIdsForTrackedDirectory(directory: Path): Set<String>

  fun getListOfCachedFiles(): Set<Path>
}
