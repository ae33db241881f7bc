/*
 * Holds a browser-side JavaScript snippet that opens a WebSocket to /chat on the page's host,
 * sends a greeting and logs every server message.
 */
package com.intellij.writerside.http

import org.intellij.lang.annotations.Language

@Language("javascript")
private val EXAMPLE_JS = """let socket = new WebSocket(`ws://${'$'}{document.location.host}/chat`);

// Connection opened
socket.addEventListener("open", (event) => {
  socket.send("Hello Server!");
});

// Listen for messages
socket.addEventListener("message", (event) => {
  console.log("Message from server ", event.data);
});
"""
