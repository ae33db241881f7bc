/*
 * Carries a JavaScript evaluation outcome: a string value, or a named error printed as name plus
 * optional message.
 */
package com.intellij.writerside.nebula.javascript

data class JsResult(
  val value: String?,
  val error: JsError?,
) {
  data class JsError(
    val name: String,
    val message: String?,
  ) {
    override fun toString(): String {
      return if (message != null) "$name: $message" else name
    }
  }
}
