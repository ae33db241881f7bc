/*
 * Reified helpers that return the first element of an iterable or array that is an instance of T,
 * or null when none matches.
 */
package com.intellij.writerside.util

inline fun <reified T> Iterable<*>.firstIsInstanceOrNull(): T? {
  for (element in this) if (element is T) return element
  return null
}

inline fun <reified T> Array<*>.firstIsInstanceOrNull(): T? {
  for (element in this) if (element is T) return element
  return null
}
