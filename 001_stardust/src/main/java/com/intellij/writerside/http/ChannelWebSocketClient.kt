/*
 * Adapts a Netty channel to the WebSocketClient interface: text and byte payloads are wrapped in
 * the matching WebSocket frame and flushed at once, closing disconnects the channel, and each call
 * returns the Netty future.
 */
package com.intellij.writerside.http

import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelFuture
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame

internal class ChannelWebSocketClient(
    private val channel: Channel,
) : WebSocketClient {
    override fun send(text: String): ChannelFuture {
        return channel.writeAndFlush(TextWebSocketFrame(text))
    }

    override fun send(data: ByteArray): ChannelFuture {
        return channel.writeAndFlush(BinaryWebSocketFrame(Unpooled.wrappedBuffer(data)))
    }

    override fun close(): ChannelFuture {
        return channel.disconnect()
    }
}
