/*
 * Keeps an in-memory inverted index of search records grouped by topic, and answers word queries
 * and label filters. update splits records by topic, builds a map for each topic from words to
 * records, and registers each topic under its words in the shared wordToDocIndex. find looks up
 * words there first, then in each matching topic's own map. filterByLabel scans the record list
 * saved by the last update instead.
 */
package model.index.impl

import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.writerside.nebula.rendering.collectors.SearchCollector
import com.intellij.writerside.nebula.text.TextCheckerAvailability
import java.util.UUID
import java.util.concurrent.CompletionStage
import nebula.project.webapp.NebulaSnapshot
import nebula.search.WrsSearchHit
import nebula.search.WrsSearchResult
import nebula.search.index.SearchRecord
import nebula.search.index.WrsSearchIndex

/**
 * The default in-memory full-text search engine of this plugin.
 *
 * @see WrsSearchIndex
 */
internal class WrsFulltextSearchIndex : WrsSearchIndex {

    /**
     * First level of the lookup: word to the topic documents containing it. Sets can become empty
     * after update removes documents, and find then simply gets no match.
     */
    private val wordToDocIndex = HashMap<String, HashSet<IndexDocument>>()
    /**
     * Words are runs of letters and combining marks, so digits and punctuation split them and are
     * dropped: "Build 2x-index" gives build, x and index.
     */
    private val WORD_PATTERN = "[\\p{L}\\p{M}]+".toRegex()
    /**
     * Holds the latest records passed to update; only filterByLabel reads them.
     */
    private var records: List<SearchRecord> = emptyList()


    override fun find(query: String): WrsSearchResult.Builder {
        val queryWords = WORD_PATTERN.findAll(query).map { it.value.lowercase() }.toList()
        val builder = WrsSearchResult.Builder(UUID.randomUUID().toString())

        // Collects every topic document containing any query word; a query with no letters yields
        // no documents and an empty result.
        val matchingDocs = queryWords.mapNotNull { wordToDocIndex[it] }
            .flatten()
            .toSet()

        // The second lookup inside each document narrows the result to records holding a query
        // word. toSet drops repeats, because a word that occurs several times adds the same record
        // several times.
        val matchingRecords = matchingDocs.flatMap { doc ->
            queryWords.mapNotNull { doc.wordToRecordIndex[it] }.flatten()
        }.toSet()

        for (record in matchingRecords) {
            val hit = WrsSearchHit.Builder(record.mainTitle, record.url)
            hit.withSubtitle(record.pageTitle)
            hit.withSnippet(record.content)
            hit.matchWords(queryWords)

            builder.addHit(hit.build())
        }

        return builder
    }

    override fun filterByLabel(label: String): WrsSearchResult.Builder {
        val resultBuilder = WrsSearchResult.Builder(UUID.randomUUID().toString())

        // Matches primaryLabel exactly and case-sensitively. As in IndexRecord.from, the subtitle
        // falls back to the title.
        records.filter { it.primaryLabel == label }.forEach { match ->
            val hit = WrsSearchHit.Builder(
                match.title,
                match.url
            )
            hit.withSubtitle(match.subtitle ?: match.title)
            hit.withSnippet(match.content)
            resultBuilder.addHit(hit.build())
        }

        return resultBuilder
    }

    override fun update(searchRecords: List<SearchRecord>) {
        // Copies the list, so later changes to the caller's list do not affect label filtering.
        records = searchRecords.toList()

        // Keys documents by topic name. Each topic in this batch is rebuilt from scratch, while
        // topics absent from the batch keep their old entries in wordToDocIndex.
        val newDocs = searchRecords.groupBy { it.topic.name }

        // Remove existing word-to-topic mapping for the topic, if such exists
        wordToDocIndex.values.forEach { docs ->
            docs.removeIf { newDocs.containsKey(it.name) }
        }

        for (newDoc in newDocs) {
            val docSearchRecords = newDoc.value.map { IndexRecord.from(it) }

            val wordToRecordIndex = HashMap<String, MutableList<IndexRecord>>()
            for (docSearchRecord in docSearchRecords) {
                // Content, main title and page title all feed the same word map, so a match in any
                // of them returns the record.
                val words = (
                        WORD_PATTERN.findAll(docSearchRecord.content) +
                                WORD_PATTERN.findAll(docSearchRecord.mainTitle) +
                                WORD_PATTERN.findAll(docSearchRecord.pageTitle)
                        ).toList()

                words.forEach {
                    val word = it.value.lowercase()
                    wordToRecordIndex.getOrPut(word) { mutableListOf() }.add(
                        docSearchRecord
                    )
                }
            }

            val indexDoc = IndexDocument(
                name = newDoc.key,
                wordToRecordIndex = wordToRecordIndex
            )

            // Registers each document once for every distinct word it contains.
            for (word in wordToRecordIndex.keys) {
                wordToDocIndex.getOrPut(word) { hashSetOf() }.add(indexDoc)
            }
        }
    }

    companion object {

        /**
         * Collects the search records of all compilation results and builds an index from them once all are available.
         */
        internal fun buildFor(
            snapshot: NebulaSnapshot,
            settings: TextCheckerAvailability
        ): CompletionStage<WrsSearchIndex> {
            val allRecords = ArrayList<SearchRecord>()

            // The callback appends each compilation result's records; the list is read only after
            // the promise completes.
            val allDonePromise =
                snapshot.promiseAllCompilationResults(EmptyProgressIndicator(), settings) { compilationResult ->
                    allRecords.addAll(compilationResult.article.getExtraData(SearchCollector.Record::class.java))
                }

            // The index is built once all results are in, so find searches the full record set.
            return allDonePromise.thenApply {
                val index = WrsFulltextSearchIndex()
                index.update(allRecords)
                index
            }

        }

    }
}
