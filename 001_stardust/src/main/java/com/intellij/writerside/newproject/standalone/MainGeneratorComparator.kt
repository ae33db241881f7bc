/*
 * Orders standalone generators by ascending sortOrderWithinCategory alone, ignoring category, so
 * an order of 10 sorts before 20.
 */
package com.intellij.writerside.newproject.standalone

import java.util.Comparator

import kotlin.comparisons.compareValues

public class MainGeneratorComparator<T> : Comparator<StandaloneIdeProjectGenerator<T>> {

  override fun compare(a: StandaloneIdeProjectGenerator<T>, b: StandaloneIdeProjectGenerator<T>): Int {
    return compareValues(a.sortOrderWithinCategory, b.sortOrderWithinCategory)
  }
}
