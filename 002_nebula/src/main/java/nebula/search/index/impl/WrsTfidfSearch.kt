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

/**
 * Computes TF, IDF and normalized TF-IDF vectors for the given [wrsSearchIndex].
 *
 * @param wrsSearchIndex The search index to vectorize.
 */
fun WrsTfidfVectorizer.vectorize(wrsSearchIndex: WrsTfidfSearchIndex.Builder) {
    // The order is required: IDF reads the vocabularies set by tokenizing, and TF-IDF reads both
    // the TF and IDF maps written by the two steps before it.
    countTf(wrsSearchIndex)
    countIdf(wrsSearchIndex)
    countTfidf(wrsSearchIndex)
}

/**
 * Counts the term frequency for each document in the given [wrsSearchIndex].
 *
 * @param wrsSearchIndex The search index containing the documents.
 */
private fun WrsTfidfVectorizer.countTf(wrsSearchIndex: WrsTfidfSearchIndex.Builder) {
    wrsSearchIndex.documents.forEach {
        countTf(it)
    }
}

/**
 * Counts the term frequency (TF) of tokens in the given search index document.
 *
 * @param wrsSearchIndexDocument The search index document to count the term frequency from.
 */
private fun WrsTfidfVectorizer.countTf(wrsSearchIndexDocument: WrsTfidfSearchIndexDocument.Builder) {
    with(wrsSearchIndexDocument) {
        val numOfTokens: Int = tokens.size
        // Counts per distinct token, e.g. tokens [a, b, a] give {a=2, b=1} with numOfTokens 3;
        // duplicates are what make TF differ from 1.
        val tokenCounts = tokens.groupingBy { it }.eachCount()
        tf(countTf(tokenCounts, numOfTokens))

        records.forEach {
            countTf(it)
        }
    }
}

/**
 * Counts the term frequency for the given [wrsTfidfSearchIndexRecord].
 *
 * @param wrsTfidfSearchIndexRecord The record for which to count the term frequency.
 */
private fun WrsTfidfVectorizer.countTf(wrsTfidfSearchIndexRecord: WrsTfidfSearchIndexRecord.Builder) {
    with(wrsTfidfSearchIndexRecord) {
        val numOfTokens: Int = tokens.size
        val tokenCounts = tokens.groupingBy { it }.eachCount()
        tf(countTf(tokenCounts, numOfTokens))
    }
}

/**
 * Counts the inverse document frequency (IDF) of tokens in the given search index.
 *
 * @param wrsSearchIndex The search index containing the documents and their tokens.
 */
private fun WrsTfidfVectorizer.countIdf(wrsSearchIndex: WrsTfidfSearchIndex.Builder) {
    with(wrsSearchIndex) {
        val idf: MutableMap<String, Double> = mutableMapOf()
        vocabulary.forEach {
            // Document frequency counts each document once however often the token occurs in it,
            // since it checks the document's vocabulary set, not its token list.
            val numOfDocumentsWithToken: Int = documents.count { document ->
                document.vocabulary.contains(it)
            }

            // Index-level IDF is taken over documents; the per-document IDF computed below is
            // taken over that document's records instead.
            idf[it] = countIdf(documents.size, numOfDocumentsWithToken)
        }

        documents.forEach {
            countIdf(it)
        }

        // Stored as an immutable copy so later changes to the local map cannot reach the index.
        idf(idf.toMap())
    }
}

/**
 * Counts the Inverse Document Frequency (IDF) for each token in the given [wrsSearchIndexDocument].
 *
 * @param wrsSearchIndexDocument The search index document for which to count IDF.
 */
private fun WrsTfidfVectorizer.countIdf(wrsSearchIndexDocument: WrsTfidfSearchIndexDocument.Builder) {
    with(wrsSearchIndexDocument) {
        val idf: MutableMap<String, Double> = mutableMapOf()
        vocabulary.forEach {
            val numOfRecordsWithToken: Int = records.count { record ->
                record.vocabulary.contains(it)
            }

            // A document with no records passes zero as the record count here.
            idf[it] = countIdf(records.size, numOfRecordsWithToken)
        }

        idf(idf.toMap())
    }
}

/**
 * Counts the TF-IDF scores for the given [wrsSearchIndex].
 *
 * @param wrsSearchIndex The [WrsTfidfSearchIndex.Builder] object for which the TF-IDF scores are counted.
 */
fun WrsTfidfVectorizer.countTfidf(wrsSearchIndex: WrsTfidfSearchIndex.Builder) {
    wrsSearchIndex.documents.forEach {
        // Documents are weighted with the index-level IDF, while their records are weighted with
        // the document's own IDF.
        countTfidf(it, wrsSearchIndex.idf)
    }
}

/**
 * Counts the term frequency-inverse document frequency (TF-IDF) for a given search index document.
 *
 * @param wrsSearchIndexDocument The search index document for which to count the TF-IDF.
 * @param idf The precomputed inverse document frequency (IDF) map.
 */
private fun WrsTfidfVectorizer.countTfidf(
    wrsSearchIndexDocument: WrsTfidfSearchIndexDocument.Builder,
    idf: Map<String, Double>,
) {
    with(wrsSearchIndexDocument) {
        val tfidfScores: MutableMap<String, Double> = mutableMapOf()
        // A token missing from the IDF map scores 0.0 rather than failing, so it drops out of the
        // vector.
        tf.forEach { (token, tf) ->
            tfidfScores[token] = (tf * (idf[token] ?: 0.0))
        }

        // Normalizing lets vectors of texts with different lengths be compared on equal terms.
        tfidf(normalizeVector(tfidfScores.toMap()))

        records.forEach {
            countTfidf(it, wrsSearchIndexDocument.idf)
        }
    }
}

/**
 * Counts the term frequency-inverse document frequency (TF-IDF) for a given WRS TF-IDF search index record.
 *
 * @param wrsTfidfSearchIndexRecord The search index record to count TF-IDF for.
 * @param idf The inverse document frequency map.
 */
private fun WrsTfidfVectorizer.countTfidf(
    wrsTfidfSearchIndexRecord: WrsTfidfSearchIndexRecord.Builder,
    idf: Map<String, Double>,
) {
    with(wrsTfidfSearchIndexRecord) {
        val tfidfScores: MutableMap<String, Double> = mutableMapOf()
        tf.forEach { (token, tf) ->
            tfidfScores[token] = (tf * (idf[token] ?: 0.0))
        }

        tfidf(normalizeVector(tfidfScores.toMap()))
    }
}

/**
 * Tokenizes the WRS search index.
 *
 * @param wrsSearchIndex The WRS search index builder.
 */
fun WrsTokenizer.tokenize(wrsSearchIndex: WrsTfidfSearchIndex.Builder) {
    with(wrsSearchIndex) {
        val tokens: MutableList<String> = mutableListOf()
        // Converting to a set means a document present twice in the list is tokenized only once.
        documents.toSet().forEach { document ->
            tokens.addAll(tokenize(document))
        }

        vocabulary(tokens.toSet())
    }
}

/**
 * Tokenizes the given WrsSearchIndexDocument.
 *
 * @param wrsSearchIndexDocument The WrsSearchIndexDocument to tokenize.
 * @return A list of tokens.
 */
private fun WrsTokenizer.tokenize(wrsSearchIndexDocument: WrsTfidfSearchIndexDocument.Builder): List<String> {
    wrsSearchIndexDocument.also {
        val tokens: MutableList<String> = mutableListOf()
        it.records.toSet().forEach { record ->
            tokens.addAll(tokenize(record))
        }

        // The document's token list keeps duplicates for TF, while its vocabulary keeps only
        // distinct tokens for IDF.
        it.tokens(tokens.toList())
        it.vocabulary(tokens.toSet())

        return it.tokens
    }
}

/**
 * Tokenizes the given [WrsTfidfSearchIndexRecord] record.
 *
 * @param wrsTfidfSearchIndexRecord The [WrsTfidfSearchIndexRecord] object to tokenize.
 * @return A list of tokens representing the record.
 */
private fun WrsTokenizer.tokenize(wrsTfidfSearchIndexRecord: WrsTfidfSearchIndexRecord.Builder): List<String> {
    with(wrsTfidfSearchIndexRecord) {
        val tokens: MutableList<String> = mutableListOf()
        // Tokens from the URL text, title, main title and content all go into one list, so a word
        // repeated across fields counts several times.
        tokens.addAll(tokenizeAndStem(getTextFromUrl(url)))
        tokens.addAll(tokenizeAndStem(title))
        tokens.addAll(tokenizeAndStem(mainTitle))
        tokens.addAll(tokenizeAndStem(content))

        stemmedTokens(tokens.toList())
        vocabulary(tokens.toSet())

        // Returns the record's tokens property, not the stemmed list built here.
        return wrsTfidfSearchIndexRecord.tokens
    }
}
