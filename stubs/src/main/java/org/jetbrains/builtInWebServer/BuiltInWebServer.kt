// Stand-in for the host platform's built-in web server tokens: one-time tokens that let a browser page call back into the server.
package org.jetbrains.builtInWebServer

import java.util.Collections
import java.util.UUID

private val acquiredTokens: MutableSet<String> = Collections.synchronizedSet(HashSet())

/** A new token, known to the server from now on (see [isValidToken]). */
fun acquireToken(): String {
  val token = UUID.randomUUID().toString()
  acquiredTokens.add(token)
  return token
}

/** Whether the token was handed out by [acquireToken]. */
fun isValidToken(token: String?): Boolean = token != null && token in acquiredTokens
