/*
 * Rekeys and transforms a map's entries into a new map. Entries that land on the same new key are
 * folded by mergeValues, and its first call gets null as current.
 */
package com.intellij.writerside.nebula.util

inline fun <K, V, KR, T, VR> Map<K, V>.transform(
  transformKey: (K) -> KR,
  crossinline transformValue: (V) -> T,
  crossinline mergeValues: (current: VR, transformValue: T) -> VR,
): Map<KR, VR> {
  val result = mutableMapOf<KR, VR>()
  for ((key, value) in this) {
    result.compute(transformKey(key)) { _, old ->
      @Suppress("UNCHECKED_CAST")
      mergeValues(old as VR, transformValue(value))
    }
  }
  return result
}
