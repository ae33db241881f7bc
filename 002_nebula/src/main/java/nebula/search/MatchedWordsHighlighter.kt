/*
 * Writes one text value as a JSON object with value and matchLevel, in the shape of an Algolia
 * highlight result. Null text gives an empty value with level none; without match words the text
 * is written whole.
 */
package nebula.search

import com.google.gson.stream.JsonWriter

internal class MatchedWordsHighlighter(
        val value: String?,
        val matchWords: Set<String>?,
        val lenghtLimit: Int = 150
) : AlgoliaJsonSerializable {
    override fun toAlgoliaJson(writer: JsonWriter) {
        writer.beginObject()
        if (value == null) {
            writer.field("value", "")
            writer.field("matchLevel", "none")
        } else if (matchWords == null) {
            writer.field("value", value)
            writer.field("matchLevel", "full")
        } else {
            // Trimming comes before tagging, so the tags are not counted against lenghtLimit.
            algoliaHighlightMatches(algoliaTrimSnippet(value, matchWords, lenghtLimit), matchWords).let { (matchedWords, highlightedValue) ->
                writer.field("value", highlightedValue)
                writer.field("matchLevel", "full")
                writer.field("fullyHighlighted", false)
                writer.field("matchedWords", matchedWords)
            }
        }
        writer.endObject()
    }
}
