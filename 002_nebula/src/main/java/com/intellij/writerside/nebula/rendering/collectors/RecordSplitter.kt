/*
 * Splits text into pieces shorter than the threshold, falling back from sentence to word to
 * character boundaries for oversized pieces, then greedily packs consecutive pieces into chunks
 * through a shared buffer. The result is computed once and cached in splitResult.
 */
package com.intellij.writerside.nebula.rendering.collectors

import com.ibm.icu.text.BreakIterator
import java.util.Locale

internal class RecordSplitter(private val text: String, private val threshold: Int) {
  private val locale: Locale = Locale.ROOT
  private val sb = StringBuilder()
  private val splitResult = mutableListOf<String>()
  private var evaluated = false

  private fun addChunk(chunk: String) {
    // Flushes before appending when the sum would reach the threshold: with threshold 10, a
    // 6-character buffer and a 4-character chunk, the 6 characters go out alone.
    if (sb.isNotEmpty() && sb.length + chunk.length >= threshold) {
      splitResult.add(sb.toString())
      sb.clear()
    }
    sb.append(chunk)
  }

  fun splitToChunks(): List<String> {
    if (text.length < threshold) return listOf(text)
    // Without this flag, a second call would append the chunks to splitResult again.
    if (evaluated) return splitResult

    evaluated = true
    splitToChunksWithIterator(text, BreakIterator.getSentenceInstance(locale)).forEach {
      if (it.length < threshold) {
        addChunk(it)
      } else {
        splitToChunksWithIterator(it, BreakIterator.getWordInstance(locale)).forEach {
          if (it.length < threshold) {
            addChunk(it)
          } else {
            splitToChunksWithIterator(it, BreakIterator.getCharacterInstance(locale)).forEach {
              addChunk(it)
            }
          }
        }
      }
    }
    if (sb.isNotEmpty()) {
      splitResult.add(sb.toString())
    }
    return splitResult
  }

  companion object {
    private fun splitToChunksWithIterator(text: String, iterator: BreakIterator): List<String> {
      val result = mutableListOf<String>()
      iterator.setText(text)
      var start = iterator.first()
      var end = iterator.next()
      while (end != BreakIterator.DONE) {
        result.add(text.substring(start, end))
        start = end
        end = iterator.next()
      }
      return result
    }
  }
}
