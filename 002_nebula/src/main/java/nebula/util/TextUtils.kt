/*
 * Converts a flexmark Range to an IntelliJ TextRange, mapping any empty range to EMPTY_RANGE.
 */
package nebula.util

import com.intellij.openapi.util.TextRange
import com.vladsch.flexmark.util.sequence.Range

fun Range.toTextRange(): TextRange {
  return if (isEmpty) TextRange.EMPTY_RANGE
  else TextRange.create(startOffset, endOffset)
}
