@file:JvmName("ImageUtilKt")

package com.intellij.writerside.nebula.util

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

/**
 * @return decoded url, the url itself if it can't be decoded, or null if it is null or blank
 * @param url may be null or blank
 */
fun decodeUrl(url: String?): String? {
  if (url == null || url.isBlank()) {
    return null
  }

  // Malformed escapes such as a lone "%" make decode throw; the input is then returned unchanged.
  return try {
    URLDecoder.decode(url, StandardCharsets.UTF_8)
  } catch (_: Throwable) {
    url
  }
}

/**
 * @return decoded or this if can`t to decode
 * @see decodeUrl
 */
fun String.decodeNotNullUrl(): String = decodeUrl(this) ?: this
