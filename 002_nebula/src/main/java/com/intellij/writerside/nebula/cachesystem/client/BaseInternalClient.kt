/*
 * Keeps a set of cached files, each tied to an editor document listener, plus a set of tracked
 * directories, and reacts to VFS events from the project's message bus. The init block subscribes
 * the instance to VFS_CHANGES as soon as it is constructed. resourceListener's fileCached attaches
 * a document listener and records a CachedItem, and fileUncached undoes both. after() handles
 * create, move and delete events in a coroutine on cs. It adds new files in tracked directories to
 * their resources, tells cached files they moved, and drops cached children when a tracked
 * directory is moved or deleted.
 */
package com.intellij.writerside.nebula.cachesystem.client

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ProjectDisposeAwareDocumentListener
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.util.messages.MessageBusConnection
import com.intellij.writerside.nebula.cachesystem.ResourceManager
import com.intellij.writerside.nebula.cachesystem.api.FileChangesListener
import com.intellij.writerside.nebula.cachesystem.api.ResourceListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import nebula.util.readActionIfNeeded
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.ConcurrentHashMap

/**
 * Base Client that operates with internal Resource API.
 */
open class BaseInternalClient(val project: Project, val cs: CoroutineScope) :
  BulkFileListener {

  protected val resourceManager = ResourceManager.get(project)

  /**
   * The instance itself is subscribed on this connection as the BulkFileListener.
   */
  protected val connection = project.messageBus.connect()

  /**
   * Set of cached files together with their listeners and documents.
   */
  internal val cachedFiles =
    ConcurrentHashMap.newKeySet<CachedItem>()
  /**
   * Directories whose newly created direct children are added to resources; lookups use exact Path
   * equality, so a subdirectory of a tracked directory does not match.
   */
  private val trackedDirectories =
    ConcurrentHashMap.newKeySet<Path>()

  protected fun trackDirectory(path: Path) {
    trackedDirectories.add(path)
  }

  protected fun stopTrackingDirectory(path: Path) {
    trackedDirectories.remove(path)
  }

  private fun subscribeToVfsChanges() {
    connection.subscribe(VirtualFileManager.VFS_CHANGES, this)

  }

  /**
   * DocumentListener implementation that notifies subscribers
   * about file changes.
   */
  fun documentListener(file: FileChangesListener) = object : DocumentListener {
    // Notifying inside the coroutine means the listener is notified after the edit, not while it
    // is happening.
    override fun documentChanged(event: DocumentEvent) {
      cs.launch { file.fileChanged() }
    }
  }

  /**
   * Hook that subclasses can override.
   */
  protected open fun afterFileAddedToDirectory(directory: Path, file: Path) {

  }

  override fun after(events: MutableList<out VFileEvent>) {
    // The whole batch is handled later inside one coroutine, in the order the events arrive.
    cs.launch {
      events.forEach { event: VFileEvent ->
        val filePath = event.path?.let { Paths.get(it) } ?: return@forEach
        when (event) {
          is VFileCreateEvent -> {
            // Files.isDirectory checks the disk, so new directories are skipped and only new files
            // go on.
            if (Files.isDirectory(filePath)) return@forEach
            val parentPath = filePath.parent ?: return@forEach

            // Only the direct parent is checked: with /docs tracked, creating /docs/a/b.md does
            // nothing.
            if (!isTrackedDirectory(parentPath)) return@forEach

            resourceManager.getResourceIdsForTrackedDirectory(parentPath).forEach { resourceId ->
              resourceManager.addFileToResource(resourceId, filePath, true)
              // If the file already has a cached item, its listener gets one fileChanged for each
              // resource id.
              findCachedFile(filePath)?.fileListener?.fileChanged()
            }
          }

          is VFileMoveEvent -> {
            val newPath =
              event.newPath.let { Paths.get(it) } ?: return@forEach


            // A cached file path is handled before any tracked-directory check.
            val cachedFile = findCachedFile(filePath)
            if (cachedFile != null) {
             cachedFile.fileListener.fileMoved(newPath)
            } else if (isTrackedDirectory(filePath)) {
              // The ids are collected under the old path first; each one is then given newPath as
              // a directory, and tracking moves to newPath.
              val resourceIds = resourceManager.getResourceIdsForTrackedDirectory(filePath)
              removeDirectoryChildrenFromCache(filePath)
              stopTrackingDirectory(filePath)
              resourceIds.forEach { resourceId ->
                resourceManager.addDirectoryToResource(resourceId, newPath)
              }
              trackDirectory(newPath)
            }
          }

          is VFileDeleteEvent -> {
            // For a cached file, the listener is notified, ResourceManager uncaches it, and the
            // directory check is skipped.
            findCachedFile(filePath)?.let {
              val fileListener = it.fileListener
              fileListener.fileRemoved()
              resourceManager.uncacheFile(fileListener.resourceId, it.filePath)
              Logger.getInstance(CoroutineScope::class.java).info("File removed: $filePath")
              return@forEach
            }
            if (isTrackedDirectory(filePath)) {
              removeDirectoryChildrenFromCache(filePath)
              stopTrackingDirectory(filePath)
            }
          }
        }
      }
    }
  }


  internal fun removeDirectoryChildrenFromCache(directoryPath: Path) {
    // Path.startsWith compares whole name elements, so /docs matches /docs/a.md but not
    // /docsX/a.md; the filter copies matches into a list before fileUncached removes them.
    val cachedItems = cachedFiles.filter { it.filePath.startsWith(directoryPath) }

    cachedItems.forEach { cachedItem ->
      resourceListener.fileUncached(cachedItem.fileListener)
    }
  }

  /**
   * Only membership in the set is checked, so a moved or deleted directory still counts.
   */
  internal fun isTrackedDirectory(filePath: Path) =
    filePath in trackedDirectories

  /**
   * Linear scan that returns the first match, although items for the same path with different
   * listeners can coexist.
   */
  internal fun findCachedFile(path: Path) = cachedFiles.firstOrNull { it.filePath == path }

  /**
   * Data class equality compares all four fields, so the set can hold several items for one path.
   */
  data class CachedItem(
    val filePath: Path,
    val fileListener: FileChangesListener,
    val document: Document,
    val documentListener: DocumentListener
  )

  protected val resourceListener = object : ResourceListener {
    override fun fileCached(file: FileChangesListener) {
      // If no virtual file or document is found, the method returns without adding anything.
      val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(file.filePath)
      val document = readActionIfNeeded {
        virtualFile?.let { FileDocumentManager.getInstance().getDocument(it) }
      } ?: return
      // The wrapped listener is the one stored, so fileUncached later removes that same instance.
      val documentListener = ProjectDisposeAwareDocumentListener.create(project, documentListener(file))
      document.addDocumentListener(documentListener)
      cachedFiles.add(CachedItem(file.filePath, file, document, documentListener))

    }

    override fun fileUncached(file: FileChangesListener) {
      // Matching both path and listener leaves other listeners on the same path in place.
      val cachedItem =
        cachedFiles.firstOrNull { it.filePath == file.filePath && it.fileListener == file }
      if (cachedItem != null) {
        cachedItem.document.removeDocumentListener(cachedItem.documentListener)
        cachedFiles.remove(cachedItem)
      }
    }

  }

  /**
   * Runs after all the property initializers above, so the sets and resourceListener already exist
   * when events arrive.
   */
  init {
    subscribeToVfsChanges()
  }
}
