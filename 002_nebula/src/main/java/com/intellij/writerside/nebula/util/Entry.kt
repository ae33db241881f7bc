/*
 * Pairs a value with the instant it was built, read once from the system clock.
 */
package com.intellij.writerside.nebula.util

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

internal data class Entry<V>(
  val value: V,
) {
  val inserted: Instant = Clock.System.now()
}
