/*
 * Orders IntelliJ Pair items by their second element, cast to String.
 */
package nebula.core.compiler

import com.intellij.openapi.util.Pair

import java.util.Comparator

class PairSecondComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Pair<*, *>).second as String, (b as Pair<*, *>).second as String)
}
