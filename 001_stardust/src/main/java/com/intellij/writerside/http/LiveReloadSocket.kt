/*
 * Tracks the live-reload websocket clients for one article and pushes preview commands to them.
 * Connects and disconnects change a shared client list while holding its monitor. When the last
 * client leaves, the socket asks its provider to remove it. On a product switch, a reload is sent
 * only when the new product's table of contents holds the article's topic.
 */
package com.intellij.writerside.http

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.writerside.nebula.util.ArticleUId
import com.intellij.writerside.preview.dependencies.ArticleDependencyManager
import stardust.project.dom.config.containers.ProductProfile

class LiveReloadSocket(
    val parent: LiveReloadSocketProvider,
    val webId: ArticleUId,
) : WebSocketHandler {

    private val LOG = Logger.getInstance(LiveReloadSocket::class.java)

    private val clientList = mutableListOf<WebSocketClient>()

    init {
        LOG.debug("Creating $this")
    }

    override fun onConnect(client: WebSocketClient) {
        clientList.letLocked {
            add(client)
            LOG.debug("${this@LiveReloadSocket} accepted a client, clients=$this")
        }
    }

    override fun onMessage(client: WebSocketClient, message: CharSequence) {
        LOG.debug("Received: $message")
    }

    @OptIn(LiveReloadInternal::class)
    override fun onDisconnect(client: WebSocketClient) {
        // The removal and the emptiness check run under one lock, so the result reflects the list
        // right after this removal.
        val isEmpty = clientList.letLocked {
            remove(client)
            LOG.debug("${this@LiveReloadSocket} lost a client, clients=$this")
            isEmpty()
        }

        if (isEmpty) {
            parent.suggestRemoval(this)
        }
    }

    fun broadcast(cmd: PreviewCommandJson) {
        // Sending works on a copy outside the lock, so a connect or disconnect during sends leaves
        // the iterated list unchanged.
        val listCopy = clientList.letLocked { toList() }

        val json = cmd.toJson()
        listCopy.forEach {
            it.send(json)
        }
    }

    /**
     * Gives true only if a reload was broadcast; a missing product id, article, topic id or
     * table-of-contents entry yields null, so nothing is sent and the result is false.
     */
    fun redirectToNewProductIfApplicable(newProduct: ProductProfile): Boolean = runReadAction {
        val newProductId = newProduct.id.stringValue ?: return@runReadAction null
        val newWebUId = webId.with(productId = newProductId)
        val article = ArticleDependencyManager.run { newWebUId.getArticle(parent.project) } ?: return@runReadAction null
        val topicId = article.id ?: return@runReadAction null
        newProduct.getTocElementForTopic(topicId) ?: return@runReadAction null
        PreviewReloadCommandJson(newWebUId)
    }?.also {
        broadcast(it)
    } != null

    override fun toString(): String {
        return "${LiveReloadSocket::class.simpleName}($webId)"
    }
}

// Runs the critical section while holding the receiver's monitor.
private inline fun <T: Any, R> T.letLocked(criticalSection: T.() -> R): R = synchronized(this) {
    criticalSection(this)
}
