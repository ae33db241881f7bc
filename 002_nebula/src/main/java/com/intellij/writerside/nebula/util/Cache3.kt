package com.intellij.writerside.nebula.util

import kotlin.time.Duration

interface Cache3<K1, K2, K3, out R> {
  fun invalidate(k1: K1, k2: K2, k3: K3)

  /**
   * @param duration Время, старше которого будут **инвалидированы** объекты
   */
  fun invalidateOlderThan(duration: Duration)

  /**
   * Lookup by three keys; invalidate drops the entry for that triple.
   */
  operator fun invoke(k1: K1, k2: K2, k3: K3): R
}
