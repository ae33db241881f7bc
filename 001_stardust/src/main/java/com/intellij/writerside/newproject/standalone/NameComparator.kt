/*
 * Orders directory project generators by name with compareValues, which uses String.compareTo, so
 * the order is case-sensitive and "Zeta" precedes "alpha".
 */
package com.intellij.writerside.newproject.standalone

import com.intellij.platform.DirectoryProjectGenerator

import java.util.Comparator

import kotlin.comparisons.compareValues

public class NameComparator<T> : Comparator<DirectoryProjectGenerator<T>> {
  override fun compare(a: DirectoryProjectGenerator<T>, b: DirectoryProjectGenerator<T>): Int {
    val result = compareValues(a.name, b.name)

    return result
  }
}
