package com.intellij.writerside.nebula.keymaps.output

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import nebula.util.SdsUtil

/**
 * @property keystrokes The keystrokes; left out of the JSON output when null.
 * @property platform The platform these keystrokes apply to.
 */
internal data class Keystrokes(
  @get:JsonProperty @get:JsonInclude(JsonInclude.Include.NON_NULL) val keystrokes: List<KeysWrapper>?,
  @get:JsonProperty val platform: String,
) {

  /**
   * Serializes object to json string.
   *
   * @return single-line json string serialized from this object
   */
  @Throws(IllegalStateException::class)
  fun toJson(): String {
    // Newlines are stripped after serialization so the JSON fits on one line; a newline inside a
    // string value is escaped by the serializer, so the JSON stays valid.
    return try {
      SdsUtil
        .storeObject(this, SdsUtil.DataType.JSON)
        .replace(Regex("[\n\r]"), "") // remove new lines in .json
    }
    catch (e: Throwable) {
      // Any failure, including errors, is rethrown as IllegalStateException so callers handle a
      // single declared type.
      throw IllegalStateException("Can't serialize $this", e)
    }
  }
}
