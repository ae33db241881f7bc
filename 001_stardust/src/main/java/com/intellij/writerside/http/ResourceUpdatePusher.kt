/*
 * Runs after a preview render to push changes to the browsers that watch one article. It awaits
 * the rendered article, finds that article's socket tracker, removes its own cancel token from the
 * tracker's subscriptions, and compares config, TOC, HTML and starting page against hashes kept on
 * the tracker. A config or starting-page change broadcasts a full reload; otherwise changed HTML
 * and TOC go out as separate updates.
 */
package com.intellij.writerside.http

import com.intellij.openapi.application.readAction
import com.intellij.writerside.nebula.util.ArticleUId
import com.intellij.writerside.preview.BatchingPreviewBuilder
import kotlinx.coroutines.CoroutineScope
import nebula.core.compiler.RenderedArticle
import stardust.project.HelpSolution

internal class ResourceUpdatePusher(
  private val builder: BatchingPreviewBuilder,
  private val id: ArticleUId,
  private val liveReload: LiveReloadSocketProvider,
  private val stardustSolution: HelpSolution,
  private val cancelToken: SocketPreviewIndicator,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // The cast assumes a plain article; any other kind throws ClassCastException.
    val article = builder.renderArticle(id).await() as RenderedArticle.Plain

    liveReload.LOG.debug("rendering completed: ${article.id}")

    // Without a tracker no socket is registered for this article, so nothing is sent.
    val tracker = synchronized(liveReload.socketTable) { liveReload.socketTable[id] } ?: return

    val success = synchronized(tracker.subscriptions) { tracker.subscriptions.remove(cancelToken) }

    @Suppress("KotlinConstantConditions")
    if (!success) {
      liveReload.LOG.debug("render was cancelled after finishing, that's ok")
    }

    stardustSolution.currentProduct?.let {
      // When the current product differs from the article's and the socket redirects to it, no
      // update is sent.
      if (readAction { it.id.stringValue != this.id.productId && tracker.socket.redirectToNewProductIfApplicable(it) }) {
        return
      }
    }

    val configJson = stardustSolution.previewBuilder.cachedConfigJson
    // All four hashes are updated before the branches below, so none is skipped when a reload is
    // chosen.
    val configJsonDiffs = tracker.configJsonHash.update(configJson)

    val tocJson = stardustSolution.previewBuilder.cachedHelpTocJson
    // Without a cached TOC the TOC counts as unchanged and its hash is left alone.
    val tocJsonDiffs = tocJson?.let { tracker.helpTocHash.update(tocJson) } ?: false

    val htmlDiffs = tracker.htmlHash.update(article.render)

    val startingSection = stardustSolution.previewBuilder.getCachedStartingPage(article.id)
    val startingSectionDiffs = tracker.startingPageHash.update(startingSection)

    if (configJsonDiffs) liveReload.LOG.debug("config.json changed")
    if (tocJsonDiffs) liveReload.LOG.debug("HelpTOC.json changed")
    if (htmlDiffs) liveReload.LOG.debug("HTML changed")
    if (startingSectionDiffs) liveReload.LOG.debug("start-section-page changed")

    // a change of config.json or of the starting page needs a full reload of the browser

    if (configJsonDiffs || startingSectionDiffs) {
      val command = PreviewReloadCommandJson()
      tracker.socket.broadcast(command)
    }
    else {
      if (htmlDiffs) {
        val command = PreviewUpdateCommandJson(id, article.render)
        tracker.socket.broadcast(command)
      }
      if (tocJson != null && tocJsonDiffs) {
        val command = PreviewUpdateTocCommandJson(tocJson)
        tracker.socket.broadcast(command)
      }
    }
  }
}
