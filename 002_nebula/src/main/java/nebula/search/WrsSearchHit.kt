/*
 * Holds one search hit and writes it as a JSON object shaped like an Algolia hit, with snippet and
 * highlight sections built by MatchedWordsHighlighter from the match words. The constructor is
 * private, so hits are created through the nested Builder, which gathers values through chained
 * calls before build. Both match counts are computed once at construction and stay fixed for the
 * hit.
 */
package nebula.search

import com.google.gson.stream.JsonWriter

data class WrsSearchHit private constructor(
        val title: String,
        val url: String,
        val subTitle: String?,
        val snippet: String?,
        val matchWords: Set<String>?
) : AlgoliaJsonSerializable {

    // how many of the match words occur anywhere in the snippet (case-insensitive)
    val matchedWordsInQuery: Int = if (snippet == null || matchWords == null) 0
                                   else                                      matchWords.count { snippet.contains(it, ignoreCase = true) }
    // how many words of the snippet are match words
    val matchedWordsInSnippet: Int = if (snippet == null || matchWords == null) 0
                                     else                                       "\\w+".toRegex().findAll(snippet).count{ m -> matchWords.any { it.equals(m.value, ignoreCase = true) } }

    override fun toAlgoliaJson(writer: JsonWriter) {
        // Slashes become underscores, so "docs/a/b" gives the objectID "docs_a_b".
        val objectID = url.replace('/', '_')
        // A null subtitle makes the page title fall back to the main title.
        val pageTitle = subTitle ?: title
        writer.beginObject()
        writer.field("mainTitle", title)
        writer.field("pageTitle", pageTitle)
        writer.field("url", url)
        writer.field("objectID", objectID)
        writer.field("breadcrumbs", "")
        writer.field("_snippetResult") {
            writer.field("content", MatchedWordsHighlighter(snippet, matchWords))
        }
        writer.field("_highlightResult") {
            // The "parent" highlight is built from the derived objectID, not from the raw url.
            writer.field("parent", MatchedWordsHighlighter(objectID, matchWords))
            writer.field("pageTitle", MatchedWordsHighlighter(pageTitle, matchWords))
        }
        writer.endObject()
    }

    class Builder(var title: String, var url: String) {

        private var subtitle: String? = null
        private var snippet: String? = null
        /**
         * Starting from an empty set means build always passes a non-null set, so the counts are 0
         * only when no snippet was set.
         */
        private var matchWords: Set<String> = setOf()

        fun build() = WrsSearchHit(title, url, subtitle, snippet, matchWords)
        fun withTitle(title: String) = apply { this.title = title }
        fun withUrl(url: String) = apply { this.url = url }
        fun withSubtitle(subtitle: String) = apply { this.subtitle = subtitle }
        fun withSnippet(snippet: String) = apply { this.snippet = snippet }
        /**
         * Replaces any earlier words; repeated words collapse because they are stored as a set.
         */
        fun matchWords(words: Iterable<String>) = apply { matchWords = words.toSet() }
        /**
         * Adds to the current words, so matchWords(["a"]) then alsoMatchWords(["a","b"]) leaves
         * {a, b}.
         */
        fun alsoMatchWords(words: Iterable<String>) = apply { matchWords += words }
    }
}
