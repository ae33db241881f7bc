/*
 * Gives URLs a file name taken from their file part, and can rethrow any failure of a body through
 * a mapping function.
 */
@file:JvmName("FrontendBundleKt")

package com.intellij.writerside.nebula.util

import java.net.URL

val URL.filename
  get() =
    @Suppress("DEPRECATION")
    DeprecatedPaths.getNameOf(file)

private inline fun <T> mapException(body: () -> T, map: (Throwable) -> Throwable): T =
  try {
    body()
  } catch (e: Throwable) {
    throw map(e)
  }
