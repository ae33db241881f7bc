package com.intellij.writerside.nebula.util

/**
 * Helpers for '/'-separated path strings that are taken apart by hand: OpenAPI `$ref` pointers
 * ("#/components/schemas/Pet"), URL paths and paths written in attributes ("images/logo.svg").
 */
@Deprecated("Splits paths on '/' by hand; use java.nio.file.Path or VirtualFile for file-system paths")
object DeprecatedPaths {

  /**
   * The last segment of the path: "Pet" for "#/components/schemas/Pet", "logo.svg" for
   * "images/logo.svg"; a path without '/' is returned as is.
   */
  fun getNameOf(path: String): String = path.substringAfterLast('/')

  /**
   * The path with its last segment replaced by [newName]: "images/logo.svg" renamed to "icon.svg"
   * gives "images/icon.svg"; a path without '/' gives [newName].
   */
  fun renamed(path: String, newName: String): String {
    val lastSeparator = path.lastIndexOf('/')
    return if (lastSeparator < 0) newName else path.substring(0, lastSeparator + 1) + newName
  }
}
