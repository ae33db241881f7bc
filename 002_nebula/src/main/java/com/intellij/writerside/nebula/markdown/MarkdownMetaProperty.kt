/*
 * Holds one named metadata value, optionally limited to one instance; create trims name and value
 * and unescapes brackets in the value.
 */
package com.intellij.writerside.nebula.markdown

data class MarkdownMetaProperty(
  val name: String,
  val value: String,
  /** Can be used to define a property for an instance only. */
  val filterForInstance: String?,
) {
  /**
   * A null filter matches any instance id, null included.
   */
  fun matchesInstance(instanceId: String?) =
    filterForInstance == null || filterForInstance == instanceId

  companion object {
    fun create(
      name: String,
      value: String,
      filterForInstance: String?,
    ) = MarkdownMetaProperty(
      name = name.trim(),
      value = value
        .trim()
        .unescapeBrackets(),
      filterForInstance = filterForInstance,
    )
  }
}
