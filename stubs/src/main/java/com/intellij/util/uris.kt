// Stand-in for the host platform's URI helpers: withQuery, withPath.
@file:JvmName("UriUtilKt")
package com.intellij.util

import java.net.URI

/** The URI with its query replaced. */
fun URI.withQuery(query: String?): URI = URI(scheme, userInfo, host, port, path, query, fragment)

/** The URI with its path replaced. */
fun URI.withPath(path: String?): URI = URI(scheme, userInfo, host, port, path, query, fragment)
