/*
 * Writes named JSON fields to a Gson JsonWriter and prepares search snippets, trimming text to its
 * window densest in query words and then tagging those words. Each field overload writes a name
 * first, so the writer must already be inside an object.
 */
package nebula.search

import com.google.gson.stream.JsonWriter
import kotlin.math.max
import kotlin.math.min

fun JsonWriter.field(key: String, str: String) {
    name(key).value(str)
}

fun JsonWriter.field(key: String, obj: AlgoliaJsonSerializable) {
    name(key)
    obj.toAlgoliaJson(this)
}

fun JsonWriter.field(key: String, bool: Boolean) {
    name(key).value(bool)
}

fun JsonWriter.field(key: String, number: Number) {
    name(key).value(number)
}

/**
 * endObject sits in finally, so the object is closed even when body throws.
 */
inline fun JsonWriter.field(key: String, body: () -> Unit) {
    name(key).beginObject()
    try {
        body()
    } finally {
        endObject()
    }
}

fun JsonWriter.field(key: String, array: List<Any?>) {
    name(key).beginArray()
    try {
        array.forEach {
            when (it) {
                // Null shares the String branch because the cast to String? lets value write a
                // JSON null; any other unsupported type makes the whole array fail.
                null,
                is String -> value(it as String?)
                is Number -> value(it)
                is AlgoliaJsonSerializable -> it.toAlgoliaJson(this)
                else -> throw IllegalArgumentException("$it of type ${it.javaClass} cannot be serialized")
            }
        }
    } finally {
        endArray()
    }
}

fun algoliaHighlightMatches(string: String, wordsToMatch: Set<String>, wrap: String = "em"): AlgoliaHighlightedMatches {
    val foundWords = wordsToMatch.filterTo(mutableListOf()) {
        string.contains(it, ignoreCase = true)
    }
    // When no word occurs in the text, the text is returned unchanged.
    if (foundWords.isEmpty()) {
        return AlgoliaHighlightedMatches(emptyList(), string)
    }
    return AlgoliaHighlightedMatches(foundWords, wordsToMatch.toRegex(RegexOption.IGNORE_CASE).replace(string) {
        "<$wrap>${it.value}</$wrap>"
    })
}

// Centers the snippet on the window of at most lengthLimit characters that holds the most matches.
fun algoliaTrimSnippet(snippet: String, wordsToMatch: Set<String>, lengthLimit: Int): String {
    val wordsRegex = wordsToMatch.toRegex(RegexOption.IGNORE_CASE)
    val matchingRange = ArrayDeque<MatchResult>()
    var bestIntervalMid = 0
    var bestIntervalLength = 0
    for (m in wordsRegex.findAll(snippet)) {
        matchingRange.addLast(m)
        // Evicts matches that start more than lengthLimit before the current match's end. With
        // limit 150 and matches at 0, 10 and 300, the third match evicts both earlier ones, so the
        // best window stays at two matches with mid (0+12)/2 = 6.
        while (matchingRange.first().range.first < m.range.last - lengthLimit) {
            matchingRange.removeFirst()
        }
        if (matchingRange.size > bestIntervalLength) {
            bestIntervalLength = matchingRange.size
            bestIntervalMid = (matchingRange.first().range.first + m.range.last) / 2
        }
    }

    // A mid of 6 gives a window from 0 up to 150; with no match, mid stays 0 and the window starts
    // at the text's start.
    val startIndex = max(0, bestIntervalMid - lengthLimit / 2)
    val stopIndex = min(snippet.length, startIndex + lengthLimit)

    val prefix = if (startIndex != 0) "..." else ""
    val suffix = if (stopIndex != snippet.length) "..." else ""

    return prefix + snippet.substring(startIndex, stopIndex) + suffix
}

/**
 * Each word is escaped, so regex characters in it match literally.
 */
private fun Set<String>.toRegex(regexOption: RegexOption? = null) = this.joinToString("|") {
    Regex.escape(it)
}.let { if (regexOption == null) it.toRegex() else it.toRegex(regexOption) }
