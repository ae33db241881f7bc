@file:JvmName("FastHashKt")

package com.intellij.writerside.nebula.util

@Suppress("NOTHING_TO_INLINE")
inline fun String.fastHash(): Int {
  /*
   * Processes 4 characters per step, equivalent to:
   * h = 31 * h + c
   * */
  val len = length
  var h = 0

  var i = 0
  while (i + 3 < len) {
    // 923521, 29791 and 961 are 31^4, 31^3 and 31^2, so one step equals four rounds of h = 31 * h
    // + c; overflow wraps the same way as String.hashCode.
    h = 923521 * h + 29791 * this[i].code + 961 * this[i + 1].code + 31 * this[i + 2].code + this[i + 3].code
    i += 4
  }

  while (i < len) {
    h = 31 * h + this[i].code
    i++
  }

  return h
}
