// Stand-in for the host platform's Kotlin text helpers: nullize, findTextRange.
@file:JvmName("TextKt")
package com.intellij.util.text

import com.intellij.openapi.util.TextRange

/** Null for an empty string (or, with [nullizeSpaces], a blank one). */
fun String?.nullize(nullizeSpaces: Boolean = false): String? =
  if (this == null || (if (nullizeSpaces) isBlank() else isEmpty())) null else this

/** The range of the first occurrence of [substring] in [text], or null when it does not occur. */
fun findTextRange(text: CharSequence, substring: CharSequence): TextRange? {
  val index = text.indexOf(substring.toString())
  return if (index < 0) null else TextRange.from(index, substring.length)
}
