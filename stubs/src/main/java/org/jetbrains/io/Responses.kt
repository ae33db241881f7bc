// Stand-in for the host platform's response helpers of the built-in web server: send a response (or a bare status) on a channel.
@file:JvmName("Responses")
package org.jetbrains.io

import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.FullHttpResponse
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaderValues
import io.netty.handler.codec.http.HttpHeaders
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpUtil
import io.netty.handler.codec.http.HttpVersion

/**
 * Sends this response on the channel: keeps the connection open when the request asked for it, closes it after
 * the response otherwise. A HEAD request gets the headers only.
 */
@JvmOverloads
fun HttpResponse.send(channel: Channel, request: HttpRequest?, extraHeaders: HttpHeaders? = null) {
  if (extraHeaders != null) headers().add(extraHeaders)
  if (!headers().contains(HttpHeaderNames.CACHE_CONTROL)) headers().set(HttpHeaderNames.CACHE_CONTROL, "no-cache, no-store, must-revalidate")
  val keepAlive = request != null && HttpUtil.isKeepAlive(request)
  headers().set(HttpHeaderNames.CONNECTION, if (keepAlive) HttpHeaderValues.KEEP_ALIVE else HttpHeaderValues.CLOSE)
  var message: HttpResponse = this
  if (this is FullHttpResponse) {
    if (!headers().contains(HttpHeaderNames.CONTENT_LENGTH)) HttpUtil.setContentLength(this, content().readableBytes().toLong())
    if (request != null && request.method() == HttpMethod.HEAD) {
      val headOnly = DefaultFullHttpResponse(protocolVersion(), status(), Unpooled.EMPTY_BUFFER)
      headOnly.headers().set(headers())
      release()
      message = headOnly
    }
  }
  val future = channel.writeAndFlush(message)
  if (!keepAlive) future.addListener(ChannelFutureListener.CLOSE)
}

/** Sends a response with this status and, for an error, a short text body. */
@JvmOverloads
fun HttpResponseStatus.send(channel: Channel, request: HttpRequest?, description: String? = null, extraHeaders: HttpHeaders? = null) {
  val body = if (code() >= 400) (description ?: reasonPhrase()) else ""
  val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, this, Unpooled.copiedBuffer(body, Charsets.UTF_8))
  if (body.isNotEmpty()) response.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/plain; charset=utf-8")
  response.send(channel, request, extraHeaders)
}
