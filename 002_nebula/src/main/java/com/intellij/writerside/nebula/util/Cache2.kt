package com.intellij.writerside.nebula.util

import kotlin.time.Duration

interface Cache2<K1, K2, out R> {
  fun invalidate(k1: K1, k2: K2)

  /**
   * @param duration Время, старше которого будут **инвалидированы** объекты
   */
  fun invalidateOlderThan(duration: Duration)

  /**
   * Lookup by a pair of keys; invalidate drops the entry for that pair.
   */
  operator fun invoke(k1: K1, k2: K2): R
}
