package stardust.project.dom.inspections.content

import java.util.Comparator

/**
 * Orders the choices of the inspection's option combos alphabetically, ignoring case, so color
 * names written in capitals and lowercase style names sort the same way.
 */
internal class CaseInsensitiveComparator : Comparator<String> {
  override fun compare(a: String, b: String): Int {
    return compareValues(a.lowercase(), b.lowercase())
  }
}
