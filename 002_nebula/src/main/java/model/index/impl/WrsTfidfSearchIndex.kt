package model.index.impl

import kotlinx.serialization.Serializable
import nebula.search.index.SearchRecord
import nebula.search.index.impl.tokenize
import nebula.search.index.impl.vectorize

/**
 * TF-IDF index containing all documents and IDF to add to documents during
 * querying.
 *
 * @property idf Term-to-IDF map.
 * @property documents Set of documents indexed via TF-IDF.
 */

@Serializable
data class WrsTfidfSearchIndex(
    val idf: Map<String, Double>,
    val documents: Set<WrsTfidfSearchIndexDocument>
) {
    /**
     * Builds and vectorizes a [WrsTfidfSearchIndex] containing
     * [WrsTfidfSearchIndexDocument]s based on [SearchRecord]s. A [SearchRecord]
     * belongs to a [WrsTfidfSearchIndexDocument] if they share a common base URL.
     */
    class Builder(algoliaIndexRecords: Set<SearchRecord>) {
        var idf: Map<String, Double> = emptyMap()
        var documents: MutableSet<WrsTfidfSearchIndexDocument.Builder> = mutableSetOf()
        var vocabulary: Set<String> = emptySet()
        private val records: Set<SearchRecord> = algoliaIndexRecords

        fun idf(idf: Map<String, Double>) = apply { this.idf = idf }
        fun vocabulary(vocabulary: Set<String>) = apply { this.vocabulary = vocabulary }

        private fun buildDocuments(
            documents: Set<WrsTfidfSearchIndexDocument.Builder>
        ): Set<WrsTfidfSearchIndexDocument> {
            val builtDocuments = mutableSetOf<WrsTfidfSearchIndexDocument>()
            documents.forEach { builtDocuments.add(it.build()) }
            return builtDocuments.toSet()
        }

        fun build(): WrsTfidfSearchIndex {
            for (algoliaIndexRecord in records) {
                val recordUrl = algoliaIndexRecord.url
                // Everything before the first '#' is the document URL, so "page#a" and "page#b"
                // become records of one document "page"; a URL without '#' is its own document
                // URL.
                val docUrl = recordUrl.split("#")[ 0 ] // Assumes '#' only used for article header.
                // A record with no subtitle gets an empty record title rather than null.
                val recordTitle = algoliaIndexRecord.subtitle ?: ""
                val docTitle = algoliaIndexRecord.title
                val recordContent = algoliaIndexRecord.content
                val recordBuilder = WrsTfidfSearchIndexRecord.Builder(
                    recordUrl, recordTitle, docTitle, recordContent
                )
                // Documents are matched by URL with a linear scan, so each record costs time
                // proportional to the number of documents seen so far.
                val existingDocument = documents.toSet().find { it.url == docUrl }
                if (existingDocument == null) {
                    val newDocument = WrsTfidfSearchIndexDocument.Builder(
                        docUrl, docTitle, records = mutableSetOf(recordBuilder)
                    )
                    documents.add(newDocument)
                } else {
                    // A record whose full URL, fragment included, already exists in the document
                    // is merged into it instead of added.
                    val existingRecord = existingDocument.records.find { it.url == recordUrl }
                    if (existingRecord == null) {
                        existingDocument.records.add(recordBuilder)
                    } else {
                        // Duplicate records are joined with a space separator, so the last word
                        // of one and the first of the next stay separate tokens.
                        val combinedContent = existingRecord.content + " " + recordBuilder.content
                        existingRecord.content(combinedContent)
                    }
                }
            }
            // Tokenizing must run after all records are grouped, and vectorizing after tokenizing,
            // since IDF depends on every document's tokens.
            WrsTokenizer.tokenize(this)
            WrsTfidfVectorizer.vectorize(this)
            return WrsTfidfSearchIndex(idf, buildDocuments(documents.toSet()))
        }
    }
}
