/*
 * Demonstrates routing: GET /test answers Hello, and GET /chat is served by serveSocket with a
 * handler that greets on connect, replies to each message with Pong and the upper-cased text, and
 * sends Goodbye on disconnect.
 */
package com.intellij.writerside.http

class ExampleUrlHandler : RoutedUrlHandler() {
    private val socketHandler = object : WebSocketHandler {
        override fun onConnect(client: WebSocketClient) {
            client.send("Welcome")
        }

        override fun onMessage(client: WebSocketClient, message: CharSequence) {
            client.send("Pong: ${message.toString().uppercase()}")
        }

        override fun onDisconnect(client: WebSocketClient) {
            client.send("Goodbye")
        }
    }

    override fun RouteStack.routing() {
        "/test" get {
            Ok("Hello")
        }

        "/chat" get {
            serveSocket(socketHandler)
        }
    }
}
