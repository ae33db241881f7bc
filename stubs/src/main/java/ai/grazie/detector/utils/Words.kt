// Stand-in for the text library's word splitting helpers.
package ai.grazie.detector.utils

/** The words of this text (runs of letters, digits and apostrophes), lowercased. */
fun String.wordsLower(): List<String> =
  Regex("[\\p{L}\\p{N}']+").findAll(this).map { it.value.lowercase() }.toList()
