/*
 * Holds the value a provider function derives from one file of a resource, produced from the
 * file's VirtualFile and kept until the file changes. Change, rename and move events swap in a new
 * content holder under the write lock and then notify subscribed listeners. Removal is passed to
 * the owning resource. cache() reads the content eagerly and reports to the resource; it runs at
 * construction or when preloading is switched on.
 */
package com.intellij.writerside.nebula.cachesystem

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.nebula.cachesystem.api.CacheChangeListener
import com.intellij.writerside.nebula.cachesystem.api.CacheChangeNotifier
import com.intellij.writerside.nebula.cachesystem.api.CacheContentHolder
import com.intellij.writerside.nebula.cachesystem.api.FileChangesListener
import com.intellij.writerside.nebula.util.nebulaLazy

import java.nio.file.Path
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

class ResourceFileCache<T>(
  val resource: Resource,
  override var filePath: Path,
  private var contentProvider: (VirtualFile) -> T,
  private var isAlwaysPreloaded: Boolean = false
) : FileChangesListener, CacheChangeNotifier<T>, CacheContentHolder<T> {

  companion object {
    fun <T> create(
      resource: Resource,
      file: Path,
      converter: (VirtualFile) -> T,
      isAlwaysPreloaded: Boolean = false
    ): ResourceFileCache<T> =
      ResourceFileCache(
        resource = resource,
        filePath = file,
        contentProvider = converter,
        isAlwaysPreloaded = isAlwaysPreloaded
      )
  }

  val lock = ReentrantReadWriteLock()
  /**
   * Resolved from filePath once, on first access.
   */
  private val vFile by lazy { getVirtualFileFromPath(filePath) }
  private var content = AtomicReference(nebulaLazy { contentProviderCall() })
  var listeners = mutableListOf<CacheChangeListener>()

  // preloading needs the content holder and listeners to be set up first
  init {
    if (isAlwaysPreloaded) cache()
  }

  private fun contentProviderCall() =
    vFile?.let { contentProvider(it) } // lambda not executed if vFile is null

  private fun clearContent() {
    // Swaps in a new holder instead of resetting the old one, so the next read of cacheContent
    // goes through a holder built around the provider again.
    content.set(nebulaLazy { contentProviderCall() })
  }

  override fun notifyCacheChanged() {
    // Iterates over a snapshot, so a listener can subscribe during its callback without disturbing
    // the loop; the write lock is reentrant, so that same thread can take it again.
    val listensDefenceCopy = listeners.toList()
    listensDefenceCopy.forEach { it.cacheChanged() }
  }

  override fun notifyCacheRemoved() {
    listeners.toList().forEach { it.cacheRemoved() }
  }

  override fun subscribeToCacheChange(listener: CacheChangeListener) {
    lock.writeLock().withLock { listeners.add(listener) }
  }

// CacheContentHolder implementation
  override val contentHolder: CacheContentHolder<T> get() {
    return this
  }

  override val virtualFile: VirtualFile? get() = vFile

  override fun fileChanged() =
    lock.writeLock().withLock {
      clearContent()
      notifyCacheChanged()
    }

  override fun fileRemoved() =
    lock.writeLock().withLock { resource.removeFile(filePath) }

  override fun fileRenamed(newPath: Path) =
    lock.writeLock().withLock {
      filePath = newPath
      clearContent()
      notifyCacheChanged()
    }

  override fun fileMoved(newPath: Path) =
    lock.writeLock().withLock {
      filePath = newPath
      clearContent()
      notifyCacheChanged()
    }

  override val resourceId: String get() {
    return resource.id
  }

  override val cacheContent: T? get() {
      // Read without the lock; the AtomicReference returns whichever holder was set last.
      return content.get().value
  }

  fun cache() =
    lock.writeLock().withLock {
      // The value is read only for its effect and then discarded.
      content.get().value
      resource.notifyFileCached(this)
    }

  fun beforeDelete() =
    lock.writeLock().withLock {
      // Listeners are told while still subscribed, then dropped, so later events reach none of
      // them.
      notifyCacheRemoved()
      clearContent()
      listeners.clear()
    }

  fun changeAlwaysPreloaded(isAlwaysPreloaded: Boolean) =
    lock.writeLock().withLock {
      // Switching the flag off keeps any content already loaded.
      this.isAlwaysPreloaded = isAlwaysPreloaded
      if (isAlwaysPreloaded) cache()
    }
}
