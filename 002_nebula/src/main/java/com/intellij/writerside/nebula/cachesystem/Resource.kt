/*
 * Keeps an indexed group of files for one resource type and maps each path either to a lazily
 * created cache or to null until that file is first used. The companion factories build the map
 * from a set of files, from a flat or recursive directory listing, or from both. In each case they
 * keep only the files the resource type supports and record the scanned directories. Callers then
 * add or remove paths, request caches through getCachedFile, and cache or uncache files, and
 * subscribed listeners hear about each of these transitions. A read-write lock guards most access
 * to the map and to the directory set.
 */
package com.intellij.writerside.nebula.cachesystem

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.nebula.cachesystem.api.FileChangesListener
import com.intellij.writerside.nebula.cachesystem.api.ResourceListener
import com.intellij.writerside.nebula.cachesystem.api.ResourceNotifier
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.stream.Collectors
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import kotlin.io.path.isDirectory
import kotlin.io.path.notExists

/**
 * Representation of indexed file group, contains Resource paths
 */
@Suppress("UnstableApiUsage")
class Resource(val id: String, val resourceType: ResourceType) : ResourceNotifier {
    private val lock = ReentrantReadWriteLock()
    /**
     * A null value means the path is indexed but has no cache yet, while a missing key means the
     * path is not part of this resource.
     */
    private var indexedFiles: MutableMap<Path, ResourceFileCache<*>?> = mutableMapOf()
    /**
     * Holds the directories recorded by the directory factories and by trackDirectory; nothing
     * here rescans them.
     */
    private val trackedDirectoriesSet: MutableSet<Path> = mutableSetOf()

    /**
     * Returns a set of all loaded directories.
     */
    val trackedDirectories: Set<Path> get() = trackedDirectoriesSet

    /**
     * Loads a directory into the tracked directories set.
     */
    fun trackDirectory(directory: Path) {
        lock.write { trackedDirectoriesSet.add(directory) }
    }

    /**
     * Removes a directory from the tracked directories set.
     */
    fun stopTrackingDirectory(directory: Path) {
        lock.write { trackedDirectoriesSet.remove(directory) }
    }

    private val listeners: MutableSet<ResourceListener> = mutableSetOf()

    override fun notifyFileCached(file: FileChangesListener) {
        // Iterating over a copy keeps the loop unaffected if a listener subscribes while being
        // notified.
        listeners.toList().forEach { it.fileCached(file) }
    }

    override fun notifyFileUncached(file: FileChangesListener) {
        listeners.toList().forEach { it.fileUncached(file) }
    }

    override fun subscribeToResource(listener: ResourceListener) {
        listeners.add(listener)
    }

    fun addFile(file: Path) {
        lock.writeLock().withLock {
            // Unsupported paths are ignored silently, and re-adding an indexed path replaces any
            // existing cache with null.
            if (!resourceType.isFileSupported(file)) return
            indexedFiles[file] = null
        }
    }

    fun removeFile(file: Path) {
        lock.writeLock().withLock {
            // Any existing cache is torn down and listeners are told before the key itself is
            // removed, while an uncached path is simply dropped.
            indexedFiles[file]?.let {
                it.beforeDelete()
                notifyFileUncached(it)
            }
            indexedFiles.remove(file)
        }
    }

    fun changeFilePreloadSettings(file: Path, preloadFile: Boolean) {
        // Only a file that already has a cache object is affected; indexed-but-uncached or unknown
        // paths do nothing.
        indexedFiles[file]?.changeAlwaysPreloaded(preloadFile)
    }

    fun beforeDelete() = lock.writeLock().withLock {
        indexedFiles.forEach {
            it.value?.let { cache ->
                cache.beforeDelete()
                notifyFileUncached(cache)
            }
        }
        indexedFiles.clear()
    }

    /**
     * Re-caches only files whose cache object already exists, and null-valued or unknown paths
     * return null without creating one.
     */
    fun cacheFileIfAlreadyUsed(file: Path): FileChangesListener? = lock.writeLock().withLock {
        indexedFiles[file]?.let {
            it.cache()
            notifyFileCached(it)
            it
        }
    }

    /**
     * @return ResourceFileCache if current file was cached or null if it's not
     */
    fun uncacheFile(file: Path): FileChangesListener? = lock.writeLock().withLock { indexedFiles[file]?.let {
        it.beforeDelete()
        notifyFileUncached(it)
        indexedFiles[file] = null
        it
    } }

    /**
     * Lists the paths that currently have a cache object.
     */
    val cachedFiles: Collection<Path> get() = indexedFiles.values.filterNotNull().map { it.filePath }

    fun findFiles(fileName: String): Collection<Path> = lock.readLock().withLock {
        // Matching uses only the last path element, so asking for page.md returns every indexed
        // page.md in any directory.
        indexedFiles.keys.filter { it.fileName.toString() == fileName }
    }

    val allFiles: Collection<Path> get() = lock.readLock().withLock {
        // Returns a copy, so later additions or removals do not change the caller's list.
        indexedFiles.keys.toList()
    }

    /**
     * Returns the cache of indexed file [filePath] converted to type [T] with [converter],
     * creating it on first use, or null if the file is not indexed in this resource.
     */
    fun <T> getCachedFile(filePath: Path, converter: (VirtualFile) -> T): ResourceFileCache<T>? {
        lock.writeLock().withLock {
            // Scanning the entries separates an unknown path, which returns null, from an indexed
            // path with no cache yet, without inserting a key.
            val file = indexedFiles.entries.firstOrNull { it.key == filePath } ?: return null
            if (file.value == null) {
                // On first request the caller's converter is bound into the new cache, and later
                // requests reuse that cache whatever converter they pass.
                val newCache = ResourceFileCache(this, filePath, converter)
                indexedFiles[filePath] = newCache
                notifyFileCached(newCache)
                return newCache
            } else {
                // An existing cache is returned as is and listeners get a cached event again, so
                // they are notified on every request.
                return try {
                    val fileCache = indexedFiles[filePath] as ResourceFileCache<T>
                    notifyFileCached(fileCache)
                    fileCache
                } catch (e: ClassCastException) {
                    Logger.getInstance(Resource::class.java).warn("ResourceFileCache with path $filePath has wrong type")
                    null
                }
            }
        }
    }

    companion object {
        /**
         * Create empty single file (or file group) representation
         */
        private fun create(id: String, resourceType: ResourceType) = Resource(id, resourceType)

        private fun fillIndexedFiles(resource: Resource, indexedFiles: Set<Path>) {
            // Replaces the whole map, so any earlier entries are discarded and every path starts
            // without a cache.
            resource.indexedFiles = indexedFiles.associateWith {
                null
            }.toMutableMap()
        }

        /**
         * Create single directory(or directory group) representation,
         * returns null if [directory] does not exist or is not a directory
         */
        fun fromDirectory(
            directory: Path,
            resourceType: ResourceType,
            recursive: Boolean = false,
            id: String? = null
        ): Resource? =
            if (directory.notExists() || !directory.isDirectory()) null
            else run {
                // Without an explicit id the directory's last name is used, so
                // /docs/technical-content becomes technical-content.
                val resource = create(id ?: directory.fileName.toString(), resourceType)
                val indexedFiles = getFilesFromDirectory(directory, resourceType, recursive)
                fillIndexedFiles(resource, indexedFiles)
                resource.trackDirectory(directory)
                resource
            }

        /**
         * Files.walk yields the directory and all its descendants, while Files.list yields only
         * its direct children; use closes the stream either way.
         */
        fun getFilesFromDirectory(directory: Path, resourceType: ResourceType, recursive: Boolean = false): Set<Path> =
            (if (recursive) Files.walk(directory) else Files.list(directory)).use { stream ->
                stream.filter { resourceType.isFileSupported(it) }
                    .collect(Collectors.toSet())
            }

        fun fromSetOfFiles(files: Set<Path>, resourceType: ResourceType, id: String): Resource {
            val resource = create(id, resourceType)
            // Collecting into a set collapses duplicate paths before the map is built.
            val indexedFiles = files.filter { resourceType.isFileSupported(it) }.toMutableSet()
            fillIndexedFiles(resource, indexedFiles)
            return resource
        }

        fun fromFilesAndDirectories(
            files: Set<Path>,
            directoriesWithRecursiveFlag: Map<Path, Boolean>,
            resourceType: ResourceType,
            id: String
        ): Resource {
            val resource = create(id, resourceType)
            val indexedFiles = files.filter { resourceType.isFileSupported(it) }.toMutableSet()
            // Each directory is scanned with its own recursive flag and then tracked, and paths
            // found more than once merge in the set.
            directoriesWithRecursiveFlag.forEach {
                indexedFiles.addAll(getFilesFromDirectory(it.key, resourceType, it.value))
                resource.trackDirectory(it.key)
            }
            fillIndexedFiles(resource, indexedFiles)
            return resource
        }
    }
}
