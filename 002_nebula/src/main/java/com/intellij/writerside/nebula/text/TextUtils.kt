/*
 * String helpers that collapse and test whitespace, and that split a string into plain pieces and
 * SplitBlock pieces bounded by open and close markers.
 */
package com.intellij.writerside.nebula.text

import org.jetbrains.annotations.TestOnly

/**
 * Turns every run of whitespace, newlines included, into one space, then trims the ends.
 */
fun String.removeExtraSpaces(): String = replace(SPACE_REGEX, " ").trim()
fun String.startsWithSpace(): Boolean = LEADING_SPACE_REGEX.containsMatchIn(this)
fun String.endsWithSpace(): Boolean = TRAILING_SPACE_REGEX.containsMatchIn(this)

/**
 * Example:
 * "ab{{key1-key2}}cd".splitBlocks("{{", "}}")
 * ["ab" [SplitBlock("key1-key2")] "cd"]
 */
fun String.splitBlocks(open: String, close: String): List<CharSequence> {
  val parts = mutableListOf<CharSequence>()
  var closestOpenIndex = 0

  while (true) {
    val openIndex = indexOf(open, closestOpenIndex)
    if (openIndex == -1) break
    // Plain text before a marker is added only when non-empty, so blocks next to each other leave
    // no empty pieces between them.
    if (closestOpenIndex < openIndex) {
      parts += subSequence(closestOpenIndex, openIndex)
    }

    closestOpenIndex = openIndex + open.length

    val closeIndex = indexOf(close, closestOpenIndex)
    if (closeIndex != -1) {
      parts += SplitBlock(subSequence(openIndex + open.length, closeIndex))
      closestOpenIndex = closeIndex + close.length
    } else {
      parts += SplitBlock(subSequence(openIndex + open.length, length))
      closestOpenIndex = length
    }
  }

  // Adds any plain text left after the last block.
  if (closestOpenIndex < length) {
    parts += subSequence(closestOpenIndex, length)
  }

  return parts
}

@TestOnly
fun String.testSplitBlocks(open: String, close: String): List<CharSequence> {
  return splitBlocks(open, close)
}

private val SPACE_REGEX = Regex("\\s+")
private val LEADING_SPACE_REGEX = Regex("^\\s+")
private val TRAILING_SPACE_REGEX = Regex("\\s+$")
