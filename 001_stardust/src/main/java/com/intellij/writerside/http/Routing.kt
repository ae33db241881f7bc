package com.intellij.writerside.http

import com.intellij.openapi.diagnostic.Logger
import io.netty.buffer.Unpooled
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.FullHttpResponse
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.QueryStringDecoder
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame
import io.netty.handler.codec.http.websocketx.WebSocketFrame
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.send

private val LOG: Logger = Logger.getInstance(RoutedUrlHandler::class.java)

/**
 * Sentinel response telling the router not to write an HTTP reply.
 */
@RouterInternal
val WorkaroundDoNotRespond: HttpResponse = WebSocketUpgradeResponse

/**
 * A plain-text "200 OK" response with the given body.
 */
@Suppress("FunctionName")
fun Ok(text: String): FullHttpResponse =
  DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.copiedBuffer(text, Charsets.UTF_8)).apply {
    headers().set(HttpHeaderNames.CONTENT_TYPE, "text/plain; charset=utf-8")
  }

/**
 * A request that matched a route: the request itself, its channel, its decoded address and the
 * groups the route's pattern captured from the path (group 1 first).
 */
class RouteCall(
  val request: FullHttpRequest,
  val context: ChannelHandlerContext,
  val decoder: QueryStringDecoder,
  val groups: List<String>,
) {
  /**
   * The first value of the query parameter [name], or null.
   */
  fun parameter(name: String): String? = decoder.parameters()[name]?.firstOrNull()

  /**
   * Turns the connection into a web socket served by [handler]: the handshake is answered here,
   * and from then on the socket's frames go to the handler. The router sends no other reply.
   */
  @OptIn(RouterInternal::class)
  fun serveSocket(handler: WebSocketHandler): HttpResponse {
    val location = "ws://" + (request.headers().get(HttpHeaderNames.HOST) ?: "localhost") + decoder.path()
    val handshaker = WebSocketServerHandshakerFactory(location, null, true).newHandshaker(request)
    val channel = context.channel()
    if (handshaker == null) {
      WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(channel)
      return WorkaroundDoNotRespond
    }
    val client = ChannelWebSocketClient(channel)
    handshaker.handshake(channel, request).addListener { future ->
      if (!future.isSuccess) {
        LOG.info("Web socket handshake failed for ${decoder.path()}", future.cause())
        return@addListener
      }
      channel.pipeline().addLast(object : SimpleChannelInboundHandler<WebSocketFrame>() {
        override fun channelRead0(ctx: ChannelHandlerContext, frame: WebSocketFrame) {
          when (frame) {
            is TextWebSocketFrame -> handler.onMessage(client, frame.text())
            is BinaryWebSocketFrame -> handler.onMessage(client, frame.content().toString(Charsets.UTF_8))
            is PingWebSocketFrame -> ctx.writeAndFlush(PongWebSocketFrame(frame.content().retain()))
            is CloseWebSocketFrame -> handshaker.close(ctx.channel(), frame.retain())
            else -> Unit
          }
        }

        override fun channelInactive(ctx: ChannelHandlerContext) {
          handler.onDisconnect(client)
          super.channelInactive(ctx)
        }
      })
      handler.onConnect(client)
    }
    return WorkaroundDoNotRespond
  }
}

private class Route(val method: HttpMethod, val pattern: Regex, val action: RouteCall.() -> HttpResponse)

/**
 * The routes of a [RoutedUrlHandler], in the order they are declared: each is a regular expression
 * the whole path must match, an HTTP method and the action that answers.
 */
class RouteStack {
  private val routes = mutableListOf<Route>()

  infix fun String.get(action: RouteCall.() -> HttpResponse) {
    routes += Route(HttpMethod.GET, Regex(this), action)
  }

  infix fun String.post(action: RouteCall.() -> HttpResponse) {
    routes += Route(HttpMethod.POST, Regex(this), action)
  }

  /**
   * Answers the request with the first route whose method and pattern match; false when none does.
   */
  @OptIn(RouterInternal::class)
  internal fun dispatch(decoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean {
    val path = decoder.path()
    for (route in routes) {
      if (route.method != request.method()) continue
      val match = route.pattern.matchEntire(path) ?: continue
      val call = RouteCall(request, context, decoder, match.groupValues.drop(1))
      val response = call.(route.action)()
      if (response !== WorkaroundDoNotRespond) {
        response.send(context.channel(), request)
      }
      return true
    }
    return false
  }

  internal fun matches(path: String, method: HttpMethod): Boolean =
    routes.any { it.method == method && it.pattern.matches(path) }
}

/**
 * A handler of the built-in web server whose requests are answered by the routes it declares in
 * [routing].
 */
abstract class RoutedUrlHandler : HttpRequestHandler() {
  private val routeStack: RouteStack by lazy { RouteStack().apply { routing() } }

  abstract fun RouteStack.routing()

  override fun isSupported(request: FullHttpRequest): Boolean =
    routeStack.matches(QueryStringDecoder(request.uri()).path(), request.method())

  override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean =
    routeStack.dispatch(urlDecoder, request, context)
}
