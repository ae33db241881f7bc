/*
 * A marker response that the router compares by identity to skip sending a reply, because a
 * web-socket upgrade has already answered the request. It carries no data: every accessor throws
 * IllegalStateException, so it must never reach code that reads or sends a response.
 */
package com.intellij.writerside.http

import io.netty.handler.codec.DecoderResult
import io.netty.handler.codec.http.HttpHeaders
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion

@RouterInternal
object WebSocketUpgradeResponse : HttpResponse {
  private fun dummy(): Nothing = throw IllegalStateException()

  override fun decoderResult(): DecoderResult = dummy()

  override fun setDecoderResult(result: DecoderResult?) {
    dummy()
  }

  override fun getDecoderResult(): DecoderResult = dummy()

  override fun getProtocolVersion(): HttpVersion = dummy()

  override fun protocolVersion(): HttpVersion = dummy()

  override fun setProtocolVersion(version: HttpVersion?): HttpResponse = dummy()

  override fun headers(): HttpHeaders = dummy()

  override fun getStatus(): HttpResponseStatus = dummy()

  override fun status(): HttpResponseStatus = dummy()

  override fun setStatus(status: HttpResponseStatus?): HttpResponse = dummy()
}
