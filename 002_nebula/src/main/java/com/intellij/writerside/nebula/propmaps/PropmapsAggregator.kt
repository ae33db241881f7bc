/*
 * Tracks the propmap files of one resource id and keeps a cached content holder per file path,
 * which subclasses read through caches. Files found on first access, and any added later, are
 * loaded through the resource manager and subscribed for cache events. A change goes straight to
 * cacheChanged, while a removal first drops the path from caches and then calls cacheRemoved.
 */
package com.intellij.writerside.nebula.propmaps

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.nebula.cachesystem.ResourceManager
import com.intellij.writerside.nebula.cachesystem.ResourceType
import com.intellij.writerside.nebula.cachesystem.api.CacheChangeListener
import com.intellij.writerside.nebula.cachesystem.api.CacheContentHolder
import com.intellij.writerside.nebula.cachesystem.api.ResourceTypeListener
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

abstract class PropmapsAggregator(
  private val project: Project,
  private val resourceId: String
) {
  private val resourceManager = ResourceManager.get(project)

  /**
   * Only additions for this resourceId are handled here; removals arrive through the per-file
   * cache listener.
   */
  private val resourceTypeListener = object : ResourceTypeListener {
    override fun fileAdded(file: Path, resourceId: String) {
      if (resourceId == this@PropmapsAggregator.resourceId) {
        addFile(caches, file)
      }
    }

    override fun fileRemoved(file: Path, resourceId: String) {
      // nothing to do
    }
  }

  init {
    ResourceManager
      .get(project)
      .subscribeToTypeListening(resourceTypeListener, ResourceType.PROPMAP)
  }

  /**
   * Built on first access by scanning the resource manager for this resource's propmap files.
   * Entries are keyed by path, so adding a path again replaces its holder.
   */
  internal val caches by lazy {
    ConcurrentHashMap<Path, CacheContentHolder<SingleFilePropmaps?>>().also { caches ->
      resourceManager.findFilesByType(ResourceType.PROPMAP)
        .filter { it.first == resourceId }
        .forEach { addFile(caches, it.second) }
    }
  }

  private fun cacheListenerFor(file: Path) = object : CacheChangeListener {
    override fun cacheChanged() = this@PropmapsAggregator.cacheChanged(file)

    override fun cacheRemoved() {
      // Dropped before the subclass is notified, so a recompute there no longer sees this file.
      caches.remove(file)

      this@PropmapsAggregator.cacheRemoved(file)
    }
  }

  protected abstract fun cacheChanged(file: Path)

  protected abstract fun cacheRemoved(file: Path)

  /**
   * Only .properties and .xml files are parsed; any other extension loads as null content.
   */
  private fun loadSingleFilePropmaps(file: VirtualFile, project: Project): SingleFilePropmaps? =
    when (file.extension) {
       "properties" -> SingleFilePropmaps.fromJavaStylePropmapFile(file)
       "xml" -> SingleFilePropmaps.fromFile(project, file)
       else -> null
    }

  private fun addFile(caches: ConcurrentHashMap<Path, CacheContentHolder<SingleFilePropmaps?>>, file: Path) {
    // When getCachedFile returns null, the file is neither stored nor subscribed.
    resourceManager.getCachedFile(file, resourceId) {
      loadSingleFilePropmaps(it, project)
    }?.let { cache ->
      caches[file] = cache.contentHolder
      cache.subscribeToCacheChange(cacheListenerFor(file))
    }
  }
}
