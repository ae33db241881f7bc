/*
 * Maps the generate-samples attribute text to which samples to build. ALL counts as both request
 * and response, and NONE as neither.
 */
package com.intellij.writerside.nebula.apidoc.helpers

enum class GenerateSamplesType(val attributeValue: String) {
  NONE("none"),
  ALL("all"),
  ONLY_REQUEST("request"),
  ONLY_RESPONSE("response");

  val isRequest: Boolean
    get() = this == ONLY_REQUEST || this == ALL

  val isResponse: Boolean
    get() = this == ONLY_RESPONSE || this == ALL

  companion object {
    /**
     * Matches ignoring case, so "Request" gives ONLY_REQUEST. Unknown text gives null.
     */
    internal fun String.toType(): GenerateSamplesType? = entries.firstOrNull { it.attributeValue.equals(this, ignoreCase = true) }
  }
}
