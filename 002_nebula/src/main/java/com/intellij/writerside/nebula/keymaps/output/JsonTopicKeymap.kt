/*
 * Serializes the id-to-action map to JSON through SdsUtil and rethrows any failure as
 * IllegalStateException.
 */
package com.intellij.writerside.nebula.keymaps.output

import nebula.util.SdsUtil

internal data class JsonTopicKeymap(
  private val idsToActions: Map<String, JsonTopicAction>,
) {
  @Throws(IllegalStateException::class)
  fun toJson(): String {
    return try {
      // Removing carriage returns and newlines yields single-line JSON.
      SdsUtil.storeObject(idsToActions, SdsUtil.DataType.JSON)
        .replace("[\n\r]".toRegex(), "")
    }
    catch (e: Throwable) {
      throw IllegalStateException("Can't serialize $this", e)
    }
  }
}
