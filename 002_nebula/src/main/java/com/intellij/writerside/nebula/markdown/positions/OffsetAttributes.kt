/*
 * Converts a flexmark node's offsets into line and column positions in the source text and emits
 * them as short-named attribute pairs. forNode computes the start, end and first-child positions
 * once from the content, and toAttributesList serialises them, while startOffset and endOffset are
 * read from the node on each access.
 */
package com.intellij.writerside.nebula.markdown.positions

import com.intellij.openapi.util.text.LineColumn
import com.vladsch.flexmark.util.ast.Node

private const val ATTR_START_OFFSET = "_o"
private const val ATTR_START_LINE_COLUMN = "_o-s"
private const val ATTR_END_LINE_COLUMN = "_o-e"
private const val ATTR_CHILD_LINE_COLUMN = "_o-sc"
private const val ATTR_START_LINE = "_o-l"
private const val ATTR_START_COLUMN = "_o-cl"

class OffsetAttributes(
  private val node: Node,
  val start: LineColumn,
  val end: LineColumn,
  val firstChild: LineColumn?,
) {

  val startOffset: Int get() = node.startOffset
  val endOffset: Int get() = node.endOffset

  fun getFirstChildOrZero(): LineColumn = firstChild ?: invalidLineColumn()

  /**
   * Pairs come out in a fixed order, and the first-child entry appears only when firstChild is
   * non-null. For a start of (2,5), the start entry holds "2,5", followed later by separate "2"
   * and "5" entries.
   */
  fun toAttributesList(): List<Pair<String, String>> = mutableListOf<Pair<String, String>>().apply {
    add(ATTR_START_OFFSET to startOffset.toString())
    add(ATTR_START_LINE_COLUMN to commaSeparated(start))
    add(ATTR_END_LINE_COLUMN to commaSeparated(end))
    if (firstChild != null) {
      add(ATTR_CHILD_LINE_COLUMN to commaSeparated(firstChild))
    }
    add(ATTR_START_LINE to start.line.toString())
    add(ATTR_START_COLUMN to start.column.toString())
  }

  companion object {

    private fun commaSeparated(lineColumn: LineColumn): String = lineColumn.let { "${it.line},${it.column}" }

    /**
     * The first child's start is used when there is one. Otherwise the position just past the
     * first ">" in the node's text is used, or null if that text has none.
     */
    @JvmStatic
    fun forNode(
      content: String,
      node: Node,
    ): OffsetAttributes = OffsetAttributes(
      node = node,
      start = content.lineColumnForOffset(node.startOffset),
      end = content.lineColumnForOffset(node.endOffset),
      firstChild = node.firstChild
        ?.let { child -> content.lineColumnForOffset(child.startOffset) }
        ?: content.lineColumnAfterFirstOccurence(node, ">"), // fallback
    )

    /**
     * Get the line and column for a given offset in a document's text.
     *
     * If there is no valid column for the given offset, invalidLineColumn is returned.
     */
    @JvmStatic
    fun CharSequence.lineColumnForOffset(offset: Int): LineColumn {
      // \r\n, a lone \r and a lone \n each count as one line break. For "a\r\nb" and offset 3, the
      // \r raises the line to 1, skips the \n and sets the line start to 3, giving (1, 0).
      var curLine = 0
      var curLineStart = 0
      var curOffset = 0

      while (curOffset < offset) {
        if (curOffset == length) return invalidLineColumn()
        val char = this[curOffset]

        when (char) {
          '\r' -> {
            curLine++
            if (curOffset < length - 1 && this[curOffset + 1] == '\n') curOffset++
            curLineStart = curOffset + 1
          }

          '\n' -> {
            curLine++
            curLineStart = curOffset + 1
          }
        }

        curOffset++
      }

      // An offset equal to the text length never reaches the length check inside the loop, so the
      // end of the text is accepted.
      return LineColumn.of(curLine, offset - curLineStart)
    }

    private fun CharSequence.lineColumnAfterFirstOccurence(node: Node, what: String): LineColumn? {
      // indexOf is relative to the node's own characters, so node.startOffset is added to map the
      // result into the whole content.
      val whatAt = node.chars.indexOf(what)
      return if (whatAt >= 0) {
        lineColumnForOffset(node.startOffset + whatAt + what.length)
      } else {
        null
      }
    }

    private fun invalidLineColumn() = LineColumn.of(0, 0)
  }
}
