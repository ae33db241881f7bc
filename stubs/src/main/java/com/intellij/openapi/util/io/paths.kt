// Stand-in for the host platform's Kotlin path helper toNioPathOrNull on strings.
@file:JvmName("IoPathsKt")
package com.intellij.openapi.util.io

import java.nio.file.InvalidPathException
import java.nio.file.Path

/** The string as a path, or null when it is no valid path. */
fun String.toNioPathOrNull(): Path? = try {
  Path.of(this)
}
catch (e: InvalidPathException) {
  null
}
