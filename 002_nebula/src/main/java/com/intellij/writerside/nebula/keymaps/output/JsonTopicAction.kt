/*
 * Wraps the keystrokes map so Jackson serializes it as a bare map.
 */
package com.intellij.writerside.nebula.keymaps.output

import com.fasterxml.jackson.annotation.JsonValue

internal data class JsonTopicAction(
  @field:JsonValue
  val keystrokes: Map<String, Keystrokes>,
)
