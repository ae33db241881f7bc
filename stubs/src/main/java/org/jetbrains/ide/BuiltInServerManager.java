// Stand-in for the host platform's built-in web server: a Netty server on 127.0.0.1 that hands each request to the registered
// HttpRequestHandlers in turn (the first that takes it answers; 404 otherwise). The port comes from the system property
// "stub.builtin.server.port" (default: a free port). It starts on first use of its port; web-socket frames of an upgraded
// connection pass on to whatever the upgrading handler put in the channel's pipeline.
package org.jetbrains.ide;

import com.intellij.openapi.diagnostic.Logger;
import host.Extensions;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.stream.ChunkedWriteHandler;
import io.netty.util.ReferenceCountUtil;
import io.netty.util.concurrent.DefaultThreadFactory;
import org.jetbrains.io.Responses;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class BuiltInServerManager {
  public static final String PORT_PROPERTY = "stub.builtin.server.port";
  private static final Logger LOG = Logger.getInstance(BuiltInServerManager.class);
  private static final BuiltInServerManager INSTANCE = new BuiltInServerManager();

  private EventLoopGroup group;
  private Channel serverChannel;

  private BuiltInServerManager() {
  }

  public static BuiltInServerManager getInstance() {
    return INSTANCE;
  }

  /** The port the server listens on; starts the server when it is not running yet. */
  public synchronized int getPort() {
    if (serverChannel == null) start();
    return ((InetSocketAddress)serverChannel.localAddress()).getPort();
  }

  public synchronized boolean isRunning() {
    return serverChannel != null;
  }

  private void start() {
    int port = Integer.getInteger(PORT_PROPERTY, 0);
    group = new NioEventLoopGroup(2, new DefaultThreadFactory("built-in server", true));
    ServerBootstrap bootstrap = new ServerBootstrap()
      .group(group)
      .channel(NioServerSocketChannel.class)
      .childHandler(new ChannelInitializer<SocketChannel>() {
        @Override
        protected void initChannel(SocketChannel channel) {
          channel.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(64 * 1024 * 1024), new ChunkedWriteHandler(),
                                     new Dispatcher());
        }
      });
    try {
      serverChannel = bootstrap.bind(InetAddress.getLoopbackAddress(), port).sync().channel();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IllegalStateException("Built-in server start was interrupted", e);
    }
    LOG.info("Built-in server listens on 127.0.0.1:" + ((InetSocketAddress)serverChannel.localAddress()).getPort());
  }

  public synchronized void stop() {
    if (serverChannel == null) return;
    serverChannel.close().syncUninterruptibly();
    group.shutdownGracefully();
    serverChannel = null;
    group = null;
  }

  /** Hands each HTTP request to the registered handlers in turn; anything else (web-socket frames) goes down the pipeline. */
  private static final class Dispatcher extends ChannelInboundHandlerAdapter {
    @Override
    public void channelRead(ChannelHandlerContext context, Object message) {
      if (!(message instanceof FullHttpRequest request)) {
        context.fireChannelRead(message);
        return;
      }
      try {
        dispatch(request, context);
      }
      finally {
        ReferenceCountUtil.release(request);
      }
    }

    private static void dispatch(FullHttpRequest request, ChannelHandlerContext context) {
      if (!request.decoderResult().isSuccess()) {
        Responses.send(HttpResponseStatus.BAD_REQUEST, context.channel(), request);
        return;
      }
      QueryStringDecoder decoder = new QueryStringDecoder(request.uri());
      boolean refused = false;
      for (Object extension : Extensions.instances(HttpRequestHandler.EP_NAME)) {
        if (!(extension instanceof HttpRequestHandler handler)) continue;
        try {
          if (!handler.isSupported(request)) continue;
          if (!handler.isAccessible(request)) {
            refused = true;
            continue;
          }
          // a handler may have rewritten the URI while checking access
          decoder = new QueryStringDecoder(request.uri());
          if (handler.process(decoder, request, context)) return;
        }
        catch (Throwable e) {
          LOG.error("Handler " + handler.getClass().getName() + " failed on " + request.uri(), e);
          Responses.send(HttpResponseStatus.INTERNAL_SERVER_ERROR, context.channel(), request);
          return;
        }
      }
      Responses.send(refused ? HttpResponseStatus.FORBIDDEN : HttpResponseStatus.NOT_FOUND, context.channel(), request);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext context, Throwable cause) {
      LOG.info("Built-in server connection closed: " + cause.getMessage());
      context.close();
    }
  }
}
