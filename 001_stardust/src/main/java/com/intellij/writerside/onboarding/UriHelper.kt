package com.intellij.writerside.onboarding

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

/**
 * Reads the parts of the URLs the onboarding page and the preview call: the query parameters and
 * the path parts.
 */
object UriHelper {
  /**
   * Path segment that marks an onboarding action URL, "/writerside-action/<type>/<param>"; it is
   * not one of the action's parts.
   */
  const val ACTION_PATH: String = "writerside-action"

  data class UriParameter(val name: String, val value: String)

  /**
   * The query parameters of [uri], decoded, in their order. The query is what follows the first
   * "?", up to a "#" after it, so "page.html#footer?interactive=true" has the parameter
   * interactive=true. A parameter without "=" has an empty value.
   */
  fun getUriParameters(uri: String): List<UriParameter> {
    val query = uri.substringAfter('?', "").substringBefore('#')
    if (query.isEmpty()) return emptyList()
    return query.split('&')
      .filter { it.isNotEmpty() }
      .map { UriParameter(decode(it.substringBefore('=')), decode(it.substringAfter('=', ""))) }
  }

  /**
   * The decoded parts of the path of [uri], without empty parts and without [ACTION_PATH]; for
   * "/writerside-action/create/project?project=docs" they are "create" and "project".
   */
  fun getFilteredUriParts(uri: String): List<String> =
    uri.substringBefore('?').substringBefore('#')
      .split('/')
      .filter { it.isNotEmpty() && it != ACTION_PATH }
      .map { decode(it) }

  private fun decode(text: String): String = URLDecoder.decode(text, StandardCharsets.UTF_8)
}
