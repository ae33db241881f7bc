/*
 * One connected web-socket peer: sends text or bytes, or closes, asynchronously.
 */
package com.intellij.writerside.http

import java.util.concurrent.Future

interface WebSocketClient {
  fun send(text: String): Future<Void>
  fun send(data: ByteArray): Future<Void>

  fun close(): Future<Void>
}
