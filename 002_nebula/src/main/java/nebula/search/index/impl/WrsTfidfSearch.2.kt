package nebula.search.index.impl

import model.index.impl.WrsTfidfSearchIndex
import model.index.impl.WrsTfidfSearchIndexDocument
import model.index.impl.WrsTfidfSearchIndexRecord
import model.index.impl.WrsTfidfVectorizer
import model.index.impl.WrsTokenizer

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
        tokens.addAll(getTextFromUrl(url).tokenizeAndStem())
        tokens.addAll(title.tokenizeAndStem())
        tokens.addAll(mainTitle.tokenizeAndStem())
        tokens.addAll(content.tokenizeAndStem())

        stemmedTokens(tokens.toList())
        vocabulary(tokens.toSet())

        // Returns the record's tokens property, not the stemmed list built here.
        return wrsTfidfSearchIndexRecord.tokens
    }
}
