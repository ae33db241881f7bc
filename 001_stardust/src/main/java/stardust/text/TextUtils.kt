/*
 * Narrows text content to a range, cutting the tail first so the head's offsets stay unshifted.
 */
package stardust.text

import com.intellij.grazie.text.TextContent
import com.intellij.openapi.util.TextRange

fun TextContent.extractRange(range: TextRange): TextContent {
  return excludeRange(TextRange(range.endOffset, length))
    .excludeRange(TextRange(0, range.startOffset))
}
