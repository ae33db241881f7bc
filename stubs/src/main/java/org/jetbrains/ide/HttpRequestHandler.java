// Stand-in for the host platform's HttpRequestHandler: a handler of the built-in web server, registered in the plug-in descriptor.
package org.jetbrains.ide;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.IOException;

public abstract class HttpRequestHandler {
  /** The extension point the handlers are registered under: {@code <httpRequestHandler implementation=.../>}. */
  public static final String EP_NAME = "com.intellij.httpRequestHandler";

  /** Whether this handler wants the request at all; by default GET and HEAD requests. */
  public boolean isSupported(FullHttpRequest request) {
    return request.method() == HttpMethod.GET || request.method() == HttpMethod.HEAD;
  }

  /** Whether the request may be served: it must be addressed to this machine by a local host name. */
  public boolean isAccessible(HttpRequest request) {
    String host = request.headers().get(HttpHeaderNames.HOST);
    if (host == null) return true;
    String name = host.startsWith("[") ? host.substring(0, host.indexOf(']') + 1) : host.replaceFirst(":\\d+$", "");
    return name.equals("localhost") || name.equals("127.0.0.1") || name.equals("[::1]") || name.endsWith(".localhost");
  }

  /** Serves the request; true when this handler took it (it then sends the response, now or later). */
  public abstract boolean process(QueryStringDecoder urlDecoder, FullHttpRequest request, ChannelHandlerContext context) throws IOException;
}
