/*
 * Pairs the query words found in a text with its tagged version.
 */
package nebula.search

data class AlgoliaHighlightedMatches(
        val matchedWords: List<String>,
        val highlightedText: String
)
