/*
 * Keeps one live-reload socket per article in a project-level table and pushes preview updates to
 * the clients connected to it. getOrCreateSocket adds a table entry and, only when it creates one,
 * subscribes that article to ArticleDependencyManager events. Content changes start an
 * asynchronous resource recomputation, while renames and dependency changes broadcast a reload
 * command. A non-null product selection change recomputes resources for every socket present at
 * that moment. The table and each entry's subscriptions list are locked on themselves, and
 * suggestRemoval closes all of a removed entry's subscriptions.
 */
package com.intellij.writerside.http

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.writerside.nebula.util.ArticleUId
import com.intellij.writerside.preview.BatchingPreviewBuilder
import com.intellij.writerside.preview.getStardustSolution
import com.intellij.writerside.preview.dependencies.ArticleDependencyManager
import com.intellij.writerside.preview.dependencies.ArticleUpdateHandler
import java.io.Closeable
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import nebula.util.readActionIfNeeded
import org.jetbrains.annotations.TestOnly
import stardust.project.HelpSolution
import stardust.project.HelpSolutionComponent
import stardust.project.dom.config.containers.ProductProfile

@Service(Service.Level.PROJECT)
class LiveReloadSocketProvider(val project: Project, private val scope: CoroutineScope) {
  internal data class SocketEntry(
    val socket: LiveReloadSocket
  ) {
    /**
     * Holds the update-listener closeable and the indicator of the current render, so
     * suggestRemoval can release both by closing this list.
     */
    val subscriptions: MutableList<Closeable> = mutableListOf()

    val htmlHash: HashChangeMonitor<String> = HashChangeMonitor()
    val configJsonHash: HashChangeMonitor<String> = HashChangeMonitor()
    val helpTocHash: HashChangeMonitor<String> = HashChangeMonitor()
    val startingPageHash: HashChangeMonitor<String> = HashChangeMonitor()
  }

  companion object {
    @JvmStatic
    fun getService(project: Project): LiveReloadSocketProvider = project.service()

    @TestOnly
    fun emptyIndicatorForTesting(): ProgressIndicator = SocketPreviewIndicator.empty()
  }

  internal val LOG = thisLogger()

  /**
   * Keyed by article id and touched only inside synchronized(socketTable).
   */
  internal val socketTable = mutableMapOf<ArticleUId, SocketEntry>()

  private val stardustHandler = object : HelpSolutionComponent.StardustInternalEventsListener {
    override fun productSelectionChanged(product: ProductProfile?) {
      if (product == null) return

      // Takes a snapshot so the lock is not held while updates are scheduled, and sockets added or
      // removed meanwhile cannot disturb the loop.
      val socketsCopy = synchronized(socketTable) { socketTable.toList() }

      socketsCopy.forEach { (id, _) ->
        computeAndPushResourceUpdateToClients(id)
      }
    }
  }

  init {
    // Connecting with the project as parent ties this subscription's lifetime to the project.
    project.messageBus.connect(project).subscribe(HelpSolutionComponent.STARDUST_INTERNAL_EVENTS, stardustHandler)
  }

  private val updateHandler = object : ArticleUpdateHandler {
    override fun articleChanged(id: ArticleUId) {
      computeAndPushResourceUpdateToClients(id)
    }

    override fun articleRenamed(id: ArticleUId, newId: ArticleUId) {
      pushReloadToClients(id, newId)
    }

    override fun articleDependencyChanged(id: ArticleUId) {
      pushReloadToClients(id, null)
    }
  }

  private fun updateSourceFor(project: Project): ArticleDependencyManager =
    project.getService(ArticleDependencyManager::class.java)

  /**
   * Returns a future that finishes when the pusher coroutine ends, or an already-completed one
   * when the article has no solution or no socket entry.
   */
  private fun computeAndPushResourceUpdateToClients(id: ArticleUId): CompletableFuture<Unit> {
    val stardustSolution = id.getStardustSolution() ?: return CompletableFuture.completedFuture(Unit)

    val entry = synchronized(socketTable) { socketTable[id] } ?: return CompletableFuture.completedFuture(Unit)
    val helpId = id.articleWebName
    val socketIndicator = SocketPreviewIndicator.empty()

    // Prevent multiple render+publication operations from overstepping each other
    synchronized(entry.subscriptions) {
      entry.subscriptions.filterIsInstance<SocketPreviewIndicator>().apply {
        LOG.debug("Cancelling ${size} socket renders for $helpId")
        forEach { indicator -> indicator.cancel() }
        // Cancelled indicators are dropped, so at most one render indicator stays per entry, the
        // one started by this call.
        entry.subscriptions.removeAll(this)
        entry.subscriptions.add(socketIndicator)
      }
    }

    // Seed the hashes from the cached preview data on first use
    if (entry.configJsonHash.value == 0) {
      stardustSolution.previewBuilder.apply {
        val configJson = cachedConfigJson
        val helpTocJson = cachedHelpTocJson
        val startingPage = getCachedStartingPage(helpId)
        entry.configJsonHash.update(configJson)
        entry.helpTocHash.update(helpTocJson)
        entry.startingPageHash.update(startingPage)
      }
    }
    val previewBuilder = stardustSolution.ideaProject.getService(BatchingPreviewBuilder::class.java)
    val completed = CompletableFuture<Unit>()
    val deferred = scope.async(
      block = ResourceUpdatePusher(previewBuilder, id, this, stardustSolution, socketIndicator)
    )
    // Bridges the coroutine to the returned future, passing any failure of the pusher on through
    // completeExceptionally.
    scope.async {
      try {
        deferred.await()
        completed.complete(Unit)
      }
      catch (e: Throwable) {
        completed.completeExceptionally(e)
      }
    }
    return completed
  }

  private fun pushReloadToClients(thisId: ArticleUId, newId: ArticleUId? = null) {
    // Destructuring takes the socket from the data class; if no entry exists, nothing is
    // broadcast.
    val (socket) = synchronized(socketTable) { socketTable[thisId] } ?: return
    // A null newId asks clients to reload the same article, while a renamed id is passed on as the
    // new target.
    socket.broadcast(PreviewReloadCommandJson(newId))
  }

  fun getOrCreateSocket(solution: HelpSolution, id: ArticleUId): LiveReloadSocket {
    // Checked only when JVM assertions are enabled.
    assert(solution.name == id.solutionName)
    // Created on every call but registered only when this call creates the entry; being in
    // subscriptions before init lets removal reach it.
    val sub = LateInitCloseable() // TODO Move to SocketEntry
    var newlyCreated = false
    val (socket) = synchronized(socketTable) {
      socketTable.getOrPut(id) {
        SocketEntry(LiveReloadSocket(this, id)).apply {
          newlyCreated = true
          subscriptions.add(sub)
        }
      }
    }
    // Start listening for article updates only once, outside of the table lock
    if (newlyCreated) {
      // Runs the listener setup inside a read action when one is not already held.
      readActionIfNeeded {
        val ideaProject = solution.ideaProject
        val updateSource = updateSourceFor(ideaProject)
        sub.init(updateSource.startListening(id, updateHandler))
      }
    }
    return socket
  }

  fun getSocket(id: ArticleUId): LiveReloadSocket? {
    val (socket) = synchronized(socketTable) { socketTable[id] } ?: return null
    return socket
  }

  /**
   * Enable further cleanup of live reload resources anchored to the given socket.
   */
  @LiveReloadInternal
  fun suggestRemoval(socket: LiveReloadSocket) {
    // Removes the entry under the table lock, then closes its subscriptions under the same list
    // lock that computeAndPushResourceUpdateToClients uses.
    synchronized(socketTable) { socketTable.remove(socket.webId) }?.apply {
      LOG.debug("Releasing socket ${this.socket}")
      synchronized(subscriptions) {
        subscriptions.forEach { closeable -> closeable.close() }
      }
    }
  }
}
