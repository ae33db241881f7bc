/*
 * Holds one searchable document's url, titles, content and tf-idf weights as a serializable
 * record, built through a mutable builder whose chainable setters fill fields in any order before
 * build() copies five of them into the record.
 */
package model.index.impl

import kotlinx.serialization.Serializable

@Serializable
data class WrsTfidfSearchIndexRecord(
    val url: String,
    val title: String,
    val mainTitle: String,
    val content: String,
    val tfidf: Map<String, Double>
) {
    /**
     * Every field defaults to empty, so calling build() with no setters gives a record of empty
     * strings and an empty tfidf map.
     */
    class Builder(
        var url: String = "",
        var title: String = "",
        var mainTitle: String = "",
        var content: String = "",
        var tf: Map<String, Double> = emptyMap(),
        var tfidf: Map<String, Double> = emptyMap(),
        var tokens: List<String> = emptyList(),
        var vocabulary: Set<String> = emptySet(),
    ) {
        /**
         * Each setter returns this same builder through apply, so calls can be chained.
         */
        fun url(url: String) = apply { this.url = url }
        fun title(title: String) = apply { this.title = title }
        fun mainTitle(mainTitle: String) = apply { this.mainTitle = mainTitle }
        fun content(content: String) = apply { this.content = content }
        fun tf(tf: Map<String, Double>) = apply { this.tf = tf }
        fun tfidf(tfidf: Map<String, Double>) = apply { this.tfidf = tfidf }
        fun stemmedTokens(tokens: List<String>) = apply { this.tokens = tokens }
        fun vocabulary(vocabulary: Set<String>) = apply { this.vocabulary = vocabulary }

        /**
         * Only url, title, mainTitle, content and tfidf reach the record; tf, tokens and
         * vocabulary stay in the builder.
         */
        fun build(): WrsTfidfSearchIndexRecord {
            return WrsTfidfSearchIndexRecord(
                url = url, title = title, mainTitle = mainTitle, content = content, tfidf = tfidf
            )
        }
    }
}
