/*
 * Callbacks for a served web socket: connect, each message, disconnect.
 */
package com.intellij.writerside.http

interface WebSocketHandler {
  fun onConnect(client: WebSocketClient)

  fun onMessage(client: WebSocketClient, message: CharSequence)

  fun onDisconnect(client: WebSocketClient)
}
