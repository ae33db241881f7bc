/*
 * Holds one indexed document: its URL, title, IDF and TF-IDF weights and its records. The mutable
 * Builder gathers record builders and term data, then freezes them into this serializable form.
 */
package model.index.impl

import kotlinx.serialization.Serializable

@Serializable
data class WrsTfidfSearchIndexDocument(
    val url: String,
    val title: String,
    val idf: Map<String, Double>,
    val tfidf: Map<String, Double>,
    val records: Set<WrsTfidfSearchIndexRecord>
) {
    /**
     * The records set is a val but mutable, so callers add record builders to it directly rather
     * than through a setter.
     */
    class Builder (
        var url: String = "",
        var title: String = "",
        var tf: Map<String, Double> = emptyMap(),
        var idf: Map<String, Double> = emptyMap(),
        var tfidf: Map<String, Double> = emptyMap(),
        val records: MutableSet<WrsTfidfSearchIndexRecord.Builder> = mutableSetOf(),
        var tokens: List<String> = emptyList(),
        var vocabulary: Set<String> = emptySet()
    ) {
        fun url(url: String) = apply { this.url = url }
        fun title(title: String) = apply { this.title = title }
        fun tf(tf: Map<String, Double>) = apply { this.tf = tf }
        fun idf(idf: Map<String, Double>) = apply { this.idf = idf }
        fun tfidf(tfidf: Map<String, Double>) = apply { this.tfidf = tfidf }
        fun tokens(tokens: List<String>) = apply { this.tokens = tokens }
        fun vocabulary(vocabulary: Set<String>) = apply { this.vocabulary = vocabulary }

        /**
         * mutableSetOf keeps insertion order, so built records follow the order their builders
         * were added.
         */
        private fun buildRecords(
            records: Set<WrsTfidfSearchIndexRecord.Builder>
        ): Set<WrsTfidfSearchIndexRecord> {
            val builtRecords = mutableSetOf<WrsTfidfSearchIndexRecord>()
            records.forEach { builtRecords.add(it.build()) }
            return builtRecords
        }

        /**
         * Only url, title, idf, tfidf and the built records reach the result; tf, tokens and
         * vocabulary are dropped here.
         */
        fun build(): WrsTfidfSearchIndexDocument {
            return WrsTfidfSearchIndexDocument(url, title, idf, tfidf, buildRecords(records))
        }
    }
}
