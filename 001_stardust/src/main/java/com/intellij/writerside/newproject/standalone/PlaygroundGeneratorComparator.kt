/*
 * Sorts generators by ascending sortOrderWithinCategory only; equal orders return 0, so a stable
 * sort keeps their relative order.
 */
package com.intellij.writerside.newproject.standalone

import java.util.Comparator

import kotlin.comparisons.compareValues

public class PlaygroundGeneratorComparator<T> : Comparator<StandaloneIdeProjectGenerator<T>> {
  override fun compare(a: StandaloneIdeProjectGenerator<T>, b: StandaloneIdeProjectGenerator<T>): Int {
    return compareValues(a.sortOrderWithinCategory, b.sortOrderWithinCategory)
  }
}
