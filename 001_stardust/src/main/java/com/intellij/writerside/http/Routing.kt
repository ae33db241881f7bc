package com.intellij.writerside.http

import com.intellij.openapi.diagnostic.Logger
import io.netty.handler.codec.http.HttpResponse

private val LOG: Logger = Logger.getInstance(RoutedUrlHandler::class.java)

/**
 * Sentinel response telling the router not to write an HTTP reply.
 */
@RouterInternal
val WorkaroundDoNotRespond: HttpResponse = WebSocketUpgradeResponse
