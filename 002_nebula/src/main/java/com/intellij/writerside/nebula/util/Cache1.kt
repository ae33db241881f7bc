package com.intellij.writerside.nebula.util

import kotlin.time.Duration

/**
 * Lookup by a single key; invoke and get return the same value.
 */
interface Cache1<K, out V> {
  fun invalidate(key: K)

  /**
   * @param duration Время, старше которого будут **инвалидированы** объекты
   */
  fun invalidateOlderThan(duration: Duration)

  operator fun invoke(key: K): V = get(key)

  operator fun get(key: K): V
}
