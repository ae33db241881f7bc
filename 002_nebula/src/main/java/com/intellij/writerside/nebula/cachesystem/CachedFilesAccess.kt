package com.intellij.writerside.nebula.cachesystem

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.nebula.cachesystem.api.CacheChangeSubscription
import java.nio.file.Path
import kotlin.Pair

/**
 * Type of element wanted to cache:
 * Resource(id=technical-content/A) - it is multi file group
 * Path(path=technical-content/A/B/page.md) - it is single file
 */

interface CachedFilesAccess {

    /**
     * Converts the file at [filePath] of resource [resourceId] to type [T] using [converter].
     * Use to subscribe to specific file
     */
    fun <T> getCachedFile(filePath: Path, resourceId: String, converter: (VirtualFile) -> T): CacheChangeSubscription<T>?

    /**
     * Find all indexed files with name [fileName],
     * only indexed files are returned,
     * only Files and exact resource type are used to find
     */
    fun findFiles(fileName: String, resourceType: ResourceType): List<Pair<String, Path>>

    /**
     * Returns every indexed file of the exact resource type, as resource id and path pairs.
     */
    fun findFilesByType(resourceType: ResourceType): List<Pair<String, Path>>
}
