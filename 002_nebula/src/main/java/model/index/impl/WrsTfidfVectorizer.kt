/*
 * Stateless helpers for term frequency, smoothed inverse document frequency and Euclidean
 * normalization of token-to-weight maps.
 */
package model.index.impl

import kotlin.math.ln
import kotlin.math.sqrt

object WrsTfidfVectorizer {
    fun countTf(tokenCounts: Map<String, Int>, numOfTokens: Int): Map<String, Double> {
        val tokenFrequencies = HashMap<String, Double>()
        for (entry in tokenCounts) {
            // For example, 3 occurrences among 12 tokens gives 0.25; a numOfTokens of zero yields
            // Infinity or NaN.
            tokenFrequencies[entry.key] = entry.value.toDouble() / numOfTokens
        }
        return tokenFrequencies.toMap()
    }

    // Smoothed inverse document frequency
    fun countIdf(totalNumOfDocuments: Int, numOfDocumentsWithToken: Int): Double {
        // For example, with 9 documents and 4 containing the token, this gives 1 + ln(10/5) ≈
        // 1.693; a token in every document still scores 1.
        return 1 + ln(
            (1 + totalNumOfDocuments).toDouble() /
                    (1 + numOfDocumentsWithToken)
        )
    }

    fun normalizeVector(vector: Map<String, Double>): Map<String, Double> {
        var vecLength = 0.0
        for (score in vector.values)
            vecLength += score * score
        vecLength = sqrt(vecLength)

        val normalizedVector = LinkedHashMap<String, Double>()
        for (entry in vector) {
            // For example, {a:3, b:4} has length 5 and becomes {a:0.6, b:0.8}.
            normalizedVector[entry.key] = entry.value / vecLength
        }
        return normalizedVector.toMap()
    }
}
