package nebula.search.index.impl

import ai.grazie.nlp.stemmer.PorterStemmer
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.writerside.nebula.rendering.collectors.SearchCollector
import com.intellij.writerside.nebula.text.TextCheckerAvailability
import java.util.UUID
import java.util.concurrent.CompletionStage
import model.index.impl.WrsTfidfSearchIndex
import model.index.impl.WrsTfidfSearchIndexDocument
import model.index.impl.WrsTfidfSearchIndexRecord
import model.index.impl.WrsTfidfVectorizer
import model.index.impl.WrsTokenizer
import nebula.project.webapp.NebulaSnapshot
import nebula.search.WrsSearchHit
import nebula.search.WrsSearchResult
import nebula.search.index.SearchRecord
import nebula.search.index.WrsSearchIndex

class WrsTfidfSearch() : WrsSearchIndex {


    companion object {

        fun buildFor(snapshot: NebulaSnapshot, settings: TextCheckerAvailability): CompletionStage<WrsSearchIndex> {
            val result = ArrayList<SearchRecord>()
            val allDonePromise = snapshot.promiseAllCompilationResults(
                progress = EmptyProgressIndicator(),
                settings = settings
            )
            { rendering ->
                val records = rendering.article.getExtraData(SearchCollector.Record::class.java)
                result.addAll(records)
            }
            // Runs only after every rendering callback has added its records, so the index sees
            // the full list.
            return allDonePromise.thenApply {
                // All compilation results are collected; build the index from them
                val index = WrsTfidfSearch()
                index.update(result)
                index as WrsSearchIndex
            }
        }
    }

    /**
     * Null until update or updateWithTfidfIndex runs; find then returns an empty result.
     */
    private var index: WrsTfidfSearchIndex? = null
    private val stemmer = PorterStemmer()
    private var records = emptyList<SearchRecord>()

    override fun find(query: String): WrsSearchResult.Builder {
        val resultBuilder = WrsSearchResult.Builder(UUID.randomUUID().toString())
        if (index == null) return resultBuilder
        val stemmedQueryTokens = WrsTokenizer.tokenizeAndStem(query).toSet()
        // Local copy so the rest of find keeps using one index even if update swaps the field.
        val index = index!!

        val queryTfidf = countQueryTfidf(stemmedQueryTokens, index.idf)

        val foundDocuments = findDocuments(index.documents, queryTfidf)
        // Hits are grouped by document in descending score, then by record score within each
        // document.
        for (foundDocument in foundDocuments) {
            val foundRecords = findRecords(foundDocument.key.records, queryTfidf)
            for (foundRecord in foundRecords) {
                val rec = foundRecord.key
                val matchWords = findWordsToMatch(stemmedQueryTokens, rec.mainTitle + " " + rec.title + " " + rec.content)
                val hitBuilder = WrsSearchHit.Builder(rec.mainTitle, rec.url)
                hitBuilder.withSubtitle(rec.title)
                hitBuilder.withSnippet(rec.content)
                hitBuilder.matchWords(matchWords)
                resultBuilder.addHit(hitBuilder.build())
            }
        }
        return resultBuilder
    }

    override fun filterByLabel(label: String): WrsSearchResult.Builder {
        val resultBuilder = WrsSearchResult.Builder(UUID.randomUUID().toString())
        val filtered = records.filter { it.primaryLabel == label }

        for (record in filtered) {
            val hitBuilder = WrsSearchHit.Builder(record.title, record.url)
            hitBuilder.withSubtitle(record.subtitle ?: record.title)
            hitBuilder.withSnippet(record.content)
            resultBuilder.addHit(hitBuilder.build())
        }
        return resultBuilder
    }

    override fun update(searchRecords: List<SearchRecord>) {
        // records feeds filterByLabel; the index is built from a set, so duplicate records
        // collapse there.
        records = searchRecords.toList()
        index = WrsTfidfSearchIndex.Builder(searchRecords.toSet()).build()
    }

    /**
     * Replaces only the tf-idf index; records is left as is, so filterByLabel keeps its old data.
     */
    fun updateWithTfidfIndex(tfidfIndex: WrsTfidfSearchIndex) {
        index = tfidfIndex
    }

    /**
     * For a query we compute its tf-idf vector.
     */
    private fun countQueryTfidf(queryTokens: Set<String>, idf: Map<String, Double>): Map<String,Double> {
        val tfidfScores = HashMap<String,Double>()
        for (token in queryTokens) {
            // Each distinct query token gets term frequency 1/n, e.g. with two tokens and idf 2.0
            // the weight is 0.5*2.0 = 1.0. Tokens with no idf entry get 0.
            tfidfScores[token] = 1.0/queryTokens.size * (idf.getOrDefault(token, 0.0))
        }

        return WrsTfidfVectorizer.normalizeVector(tfidfScores.toMap())
    }

    /**
     * Returns only the dot product over shared tokens, which equals cosine similarity only if both
     * vectors are already normalized.
     */
    private fun cosineSimilarity(v1: Map<String,Double>, v2: Map<String,Double>): Double {
        val common = HashSet<String>(v1.keys)
        common.retainAll(v2.keys)

        var dotProduct = 0.0
        for (token in common.toSet()) {
            dotProduct += v1.getOrDefault(token, 0.0) * v2.getOrDefault(token, 0.0)
        }
        return dotProduct
    }


    /**
     * Given the query vector, returns the documents with non-zero similarity to the query,
     * sorted by descending similarity.
     */
    private fun findDocuments(
        documents: Set<WrsTfidfSearchIndexDocument>,
        queryTfidf: Map<String, Double>
    ): Map<WrsTfidfSearchIndexDocument, Double> {
        val results = LinkedHashMap<WrsTfidfSearchIndexDocument,Double>()
        for (doc in documents) {
            val result = cosineSimilarity(doc.tfidf, queryTfidf)
            // Zero-similarity documents are dropped so unrelated content never appears.
            if (result != 0.0) results[doc] = result
        }
        // The map built by toMap keeps the sorted order, which the loop in find depends on.
        return results.toList().sortedByDescending { it.second }.toMap()
    }

    private fun findRecords(
        records: Set<WrsTfidfSearchIndexRecord>,
        queryTfidf: Map<String, Double>
    ): Map<WrsTfidfSearchIndexRecord, Double> {
        val results = LinkedHashMap<WrsTfidfSearchIndexRecord,Double>()
        for (record in records) {
            val result = cosineSimilarity(record.tfidf, queryTfidf)
            if (result != 0.0) results[record] = result
        }
        return results.toList().sortedByDescending { it.second }.toMap()
    }

    private fun findWordsToMatch(queryTokens: Set<String>, text: String): Set<String> {
        val matchingTokens = LinkedHashSet<String>()
        for (token in WrsTokenizer.tokenize(text)) {
            // Query tokens are stemmed, so each raw word is stemmed before comparing, but the
            // unstemmed word is kept for highlighting.
            if (queryTokens.contains(stemmer.stem(token))) {
                matchingTokens.add(token)
            }
        }
        return matchingTokens.toSet()
    }

}
