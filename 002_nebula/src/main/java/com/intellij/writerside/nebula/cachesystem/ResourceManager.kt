/*
 * Keeps a per-project registry of resources keyed by id, each built from directories, a set of
 * files or both. It reports files joining or leaving a resource to listeners subscribed to that
 * resource's type. Creating, removing and changing resources happens under the write side of one
 * read-write lock, and lookups and searches use the read side. Creating a resource whose id is
 * already registered returns the existing one and notifies no one. Listener callbacks run on the
 * calling thread while the write lock is still held.
 */
package com.intellij.writerside.nebula.cachesystem

import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.nebula.cachesystem.api.CacheChangeSubscription
import com.intellij.writerside.nebula.cachesystem.api.FileChangesListener
import com.intellij.writerside.nebula.cachesystem.api.ResourceNotifierPublic
import com.intellij.writerside.nebula.cachesystem.api.ResourceTypeListener
import com.intellij.writerside.nebula.cachesystem.api.ResourceTypeSubscription

import java.nio.file.Path
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write

@Service(Service.Level.PROJECT)
class ResourceManager : ResourceManagement,
    CachedFilesAccess,
    ResourceTypeSubscription {

    /**
     * Guards both maps below; the notify helpers rely on their callers already holding the write
     * side.
     */
    private val lock: ReentrantReadWriteLock = ReentrantReadWriteLock()
    /**
     * Lookups before creation use the id passed in, but entries are stored under resource.id; with
     * a null id the containsKey check finds nothing, because no key is null.
     */
    private val resources: MutableMap<String, Resource> = mutableMapOf()
    private val resourceTypeListeners: MutableMap<ResourceType, MutableList<ResourceTypeListener>> = mutableMapOf()

    /**
     * Every ResourceType gets an empty list up front, so the subscribe and notify lookups find a
     * list for every type without creating one on demand.
     */
    init {
        ResourceType.entries.forEach { resourceTypeListeners[it] = mutableListOf() }
    }

    /**
     * Hands back the live Resource through its public notifier interface, not a copy of its state.
     */
    override fun getResourceById(id: String): ResourceNotifierPublic? {
        lock.read {
            return resources[id]
        }
    }

    override fun createResourceFromDirectory(
        directoryPath: Path,
        resourceType: ResourceType,
        recursive: Boolean,
        id: String?
    ): ResourceNotifierPublic? {
        lock.writeLock().withLock {
            if (resources.containsKey(id)) {
                return resources[id]
            }
            // If the factory yields null, the registry is unchanged and no listener is called.
            val resource: Resource = Resource.fromDirectory(directoryPath, resourceType, recursive, id) ?: return null
            resources[resource.id] = resource
            // Runs after the map insert, so a listener that looks the resource up by id during
            // fileAdded finds it.
            notifyFilesAdded(resource.allFiles, resource)
            return resource
        }
    }

    override fun createResourceFromSetOfFiles(files: Set<Path>, resourceType: ResourceType, id: String): ResourceNotifierPublic {
        lock.writeLock().withLock {
            if (resources.containsKey(id)) {
                // The !! cannot fail here, since the containsKey check and this read happen under
                // the same write hold.
                return resources[id]!!
            }
            val resource: Resource = Resource.fromSetOfFiles(files, resourceType, id)
            resources[resource.id] = resource
            notifyFilesAdded(resource.allFiles, resource)
            return resource
        }
    }

    override fun createResourceFromFilesAndDirectories(
        files: Set<Path>,
        directoriesWithRecursiveFlag: Map<Path, Boolean>,
        resourceType: ResourceType,
        id: String
    ): ResourceNotifierPublic {
        // kotlin.concurrent.write gives the same exclusive access as writeLock().withLock; it also
        // releases and later restores any read holds the current thread has.
        lock.write {
            if (resources.containsKey(id)) {
                return resources[id]!!
            }
            val resource: Resource = Resource.fromFilesAndDirectories(files, directoriesWithRecursiveFlag, resourceType, id)
            resources[resource.id] = resource
            notifyFilesAdded(resource.allFiles, resource)
            return resource
        }
    }

    override fun removeResource(id: String) {
        lock.writeLock().withLock {
            val resource = resources[id] ?: return
            // Listeners hear fileRemoved for every file while the resource is still registered and
            // before beforeDelete tears it down.
            notifyFilesRemoved(resource.allFiles, resource)
            resource.beforeDelete()
            resources.remove(id)
        }
    }

    override fun addFileToResource(
        resourceId: String,
        file: Path,
        preload: Boolean
    ) {
        lock.writeLock().withLock {
            val resource = resources[resourceId] ?: return
            resource.addFile(file)
            notifyFileAdded(file, resource)
            // After the listeners, which may build the file's cache; addFile leaves none.
            if (preload) {
                resource.changeFilePreloadSettings(file, true)
            }
        }
    }

    override fun addDirectoryToResource(
        resourceId: String,
        directory: Path,
        recursive: Boolean,
        preload: Boolean,
        id: String?
    ) {
        // The read hold is released before the loop because addFileToResource needs the write
        // lock, and a ReentrantReadWriteLock read hold cannot be upgraded to a write hold.
        val resource = lock.read {
            resources[resourceId]
        } ?: return
        // Runs without any lock held; only the per-file additions below are locked.
        resource.trackDirectory(directory)
        // Each file takes the write lock and fires its own fileAdded on its own, so a removal of
        // the resource between files makes the remaining calls return early.
        Resource.getFilesFromDirectory(directory, resource.resourceType, recursive).forEach {
            addFileToResource(resourceId, it, preload)
        }
    }

    override fun removeFileFromResource(resourceId: String, file: Path) {
        lock.writeLock().withLock {
            val resource = resources[resourceId] ?: return
            resource.removeFile(file)
            // fileRemoved is sent without checking whether removeFile actually changed the
            // resource.
            notifyFileRemoved(file, resource)
        }
    }

    override fun setFileAlwaysPreloadProperty(
        resourceId: String,
        file: Path,
        value: Boolean
    ) {
        lock.writeLock().withLock {
            val resource = resources[resourceId] ?: return
            resource.changeFilePreloadSettings(file, value)
        }
    }

    override fun cacheFileIfAlreadyUsed(
        resourceId: String,
        file: Path
    ): FileChangesListener? {
        // Uses the write side because the resource's cache state may change.
        lock.writeLock().withLock {
            val resource = resources[resourceId] ?: return null
            return resource.cacheFileIfAlreadyUsed(file)
        }
    }

    override fun uncacheFile(
        resourceId: String,
        file: Path
    ): FileChangesListener? {
        lock.writeLock().withLock {
            val resource = resources[resourceId] ?: return null
            return resource.uncacheFile(file)
        }
    }

    override fun getListOfResourcesIds(): Set<String> {
        // The copy lets callers iterate after the lock is released.
        return lock.read { resources.keys.toSet() }
    }

    override fun getResourceIdsForTrackedDirectory(directory: Path): Set<String> {
        return lock.read {
            // filterValues builds a new map, so the returned key set is detached from resources.
            resources
                .filterValues { it.trackedDirectories.contains(directory) }
                .keys
        }
    }

    override fun getListOfCachedFiles(): Set<Path> {
        return lock.read {
            // A path cached by several resources appears once; if A and B both cache the same
            // file, the result holds one entry.
            resources.values.flatMap { it.cachedFiles }.toSet()
        }
    }

    override fun <T> getCachedFile(
        filePath: Path,
        resourceId: String,
        converter: (VirtualFile) -> T
    ): CacheChangeSubscription<T>? {
        return lock.read {
            resources[resourceId]?.getCachedFile(filePath, converter)
        }
    }

    override fun findFiles(fileName: String, resourceType: ResourceType): List<Pair<String, Path>> {
        return lock.read {
            val result: MutableList<Pair<String, Path>> = mutableListOf()
            // Results come grouped by resource; a path found in two resources appears twice, once
            // paired with each id.
            resources.values.filter { it.resourceType == resourceType }
                .forEach { resource: Resource ->
                    resource.findFiles(fileName)
                        .forEach { path ->
                            result.add(Pair(resource.id, path))
                        }
                }
            result
        }
    }

    override fun findFilesByType(resourceType: ResourceType): List<Pair<String, Path>> {
        return lock.read {
            val result: MutableList<Pair<String, Path>> = mutableListOf()
            // Lists every file of every matching resource, whether or not it is cached.
            resources.values.filter { it.resourceType == resourceType }
                .forEach { resource: Resource ->
                    resource.allFiles
                        .forEach { path ->
                            result.add(Pair(resource.id, path))
                        }
                }
            result
        }
    }

    override fun subscribeToTypeListening(
        listener: ResourceTypeListener,
        resourceType: ResourceType
    ) {
        // The list always exists after init; add does not check for duplicates, so a listener
        // subscribed twice gets each event twice.
        lock.write { resourceTypeListeners[resourceType]?.add(listener) }
    }

    override fun unsubscribeToTypeListening(
        listener: ResourceTypeListener,
        resourceType: ResourceType
    ) {
        // remove drops one occurrence, so a listener added twice needs two unsubscribes.
        lock.write { resourceTypeListeners[resourceType]?.remove(listener) }
    }

    /**
     * Reads the listener map without locking, so it must only be called from inside a write-locked
     * block.
     */
    private fun notifyFileAdded(file: Path, resource: Resource) {
        resourceTypeListeners[resource.resourceType]?.forEach { it.fileAdded(file, resource.id) }
    }

    private fun notifyFileRemoved(file: Path, resource: Resource) {
        resourceTypeListeners[resource.resourceType]?.forEach { it.fileRemoved(file, resource.id) }
    }

    private fun notifyFilesAdded(files: Collection<Path>, resource: Resource) {
        // The listener loop is outside the file loop: for files a and b and listeners L1 and L2,
        // the order is L1(a), L1(b), L2(a), L2(b).
        resourceTypeListeners[resource.resourceType]?.forEach { listener ->
            files.forEach { file ->
                listener.fileAdded(file, resource.id)
            }
        }
    }

    private fun notifyFilesRemoved(files: Collection<Path>, resource: Resource) {
        // Uses the same listener-outer, file-inner order as notifyFilesAdded.
        resourceTypeListeners[resource.resourceType]?.forEach { listener ->
            files.forEach { file ->
                listener.fileRemoved(file, resource.id)
            }
        }
    }

    companion object {
        val LOG = Logger.getInstance(ResourceManager::class.java)

        /**
         * Returns the project-level service instance declared by the annotation on this class.
         */
        fun get(project: Project): ResourceManager {
            return project.getService(ResourceManager::class.java)
        }
    }
}
