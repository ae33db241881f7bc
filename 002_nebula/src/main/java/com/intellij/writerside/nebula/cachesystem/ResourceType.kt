/*
 * Decides which files belong to each resource type by their extension, plus extra per-type checks
 * such as OpenAPI parsing for APIDOC.
 */
package com.intellij.writerside.nebula.cachesystem

import java.nio.file.Path

import kotlin.io.path.extension

enum class ResourceType(val extensionList: List<String>, private val externalRules: List<(Path) -> Boolean> = emptyList()) {
  KEYMAP(listOf("xml")),
  PROPMAP(listOf("xml", "properties")),
  ICONS(listOf("svg", "png")),         // images svg & png
  APIDOC(listOf("yml", "yaml", "json"), listOf({ it.isOpenApiFile() }));  // OpenAPI files

  /**
   * mutableSetOf keeps insertion order and all stops at the first failure, so the existence, file
   * and extension checks run before any external rule.
   */
  private val setOfRules: Set<(Path) -> Boolean> = mutableSetOf(
    { path: Path -> path.toFile().exists() },
    { path: Path -> path.toFile().isFile },
    { path: Path -> extensionList.contains(path.extension) }
  ).apply { addAll(externalRules) }

  fun isFileSupported(path: Path?): Boolean {
    return try {
      // A null path, a failed rule or an exception thrown by any rule all give false.
      path != null && setOfRules.all { rule -> rule(path) }
    } catch (e: Exception) {
      false
    }
  }
}
