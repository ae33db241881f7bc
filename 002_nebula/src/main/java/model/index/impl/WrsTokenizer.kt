/*
 * Turns free text into index terms: the text is lowercased with the root locale, runs of
 * characters other than letters, marks, ASCII digits and apostrophes become spaces, and the result
 * is split and filtered. tokenizeAndStem then passes the surviving tokens through a Porter
 * stemmer. The stopword set is the union of the word lists below, so a word in two lists, such as
 * "each" or "her", counts once.
 */
package model.index.impl

import ai.grazie.nlp.stemmer.PorterStemmer
import java.util.Locale

object WrsTokenizer {

    /**
     * One stemmer instance is shared by every call to tokenizeAndStem.
     */
    private val stemmer = PorterStemmer()

    /**
     * Example: "The cat's 2 dogs!" normalizes to "the cat's 2 dogs ", and the split gives
     * ["the","cat's","2","dogs",""]. "the" is a stopword, "2" is too short and "" is blank, which
     * leaves ["cat's","dogs"].
     */
    fun tokenize(text: String): List<String> =
        normalizeText(text)
            .split(" ").asSequence()
            .filter { isIndexableString(it) }
            .toList()

    /**
     * Filtering happens before stemming, so stopwords are matched in their unstemmed form.
     */
    fun tokenizeAndStem(text: String): List<String> =
        tokenize(text).stem()

    /*
       Only auxiliary and modal verbs are treated as stopwords.
       */
    private val ARTICLES = setOf(
        "a", "an", "the",
    )

    private val AUXILIARY_VERBS = setOf(
        "am", "are", "be", "is",
    )

    private val MODAL_VERBS = setOf(
        "can", "could", "may", "might", "must", "shall", "should", "will", "would",
    )

    private val PERSONAL_PRONOUNS = setOf(
        "he", "her", "him", "it", "me", "she",
        "them", "they", "you", "us", "we",
    )

    private val DEMONSTRATIVE_PRONOUNS = setOf(
        "that", "these", "this", "those",
    )

    private val POSSESSIVE_PRONOUNS = setOf(
        "hers", "his", "mine", "ours", "theirs", "yours",
    )

    private val INTERROGATIVE_PRONOUNS = setOf(
        "what", "which", "who", "whom", "whose",
    )

    private val REFLEXIVE_PRONOUNS = setOf(
        "herself", "himself", "itself", "myself", "ourself", "ourselves",
        "themself", "themselves", "yourself", "yourselves",
    )

    private val INDEFINITE_PRONOUNS = setOf(
        "all", "another", "any", "anybody", "anyone", "anything", "both",
        "each", "either", "enough", "everybody", "everyone", "everything",
        "few", "fewer", "less", "little", "many", "more", "most", "much",
        "neither", "nobody", "none", "nothing", "one", "other", "others",
        "several", "some", "somebody", "someone", "something", "such",
    )

    private val PREPOSITIONS = setOf(
        "above", "across", "against", "along", "among", "around",
        "at", "before", "behind", "below", "beneath", "beside", "between",
        "by", "down", "from", "in", "into", "near", "of", "off",
        "on", "to", "toward", "under", "upon", "with", "within",
    )

    private val DETERMINERS = setOf(
        "each", "every", "her", "my", "our", "their", "your",
    )

    private val NEGATION = setOf(
        "aren't", "can't", "cannot", "couldn't", "isn't",
        "mustn't", "no", "not", "shouldn't", "wouldn't",
    )

    private val STOPWORDS =
        ARTICLES +
        AUXILIARY_VERBS +
        MODAL_VERBS +
        PERSONAL_PRONOUNS +
        DEMONSTRATIVE_PRONOUNS +
        POSSESSIVE_PRONOUNS +
        INTERROGATIVE_PRONOUNS +
        REFLEXIVE_PRONOUNS +
        INDEFINITE_PRONOUNS +
        PREPOSITIONS +
        DETERMINERS +
        NEGATION

    private fun normalizeText(text: String): String {
        val lowerText = text.lowercase(Locale.ROOT)
        // Keeping apostrophes lets contractions such as "isn't" reach the filter whole, where they
        // can match the NEGATION entries.
        return lowerText.replace("[^\\p{L}\\p{M}0-9']+".toRegex(), " ")
    }

    // Drops blanks, single characters, stopwords, 8-character tokens with digits and topic ids
    private fun isIndexableString(str: String): Boolean =
        str.isNotBlank() &&
            str.length > 1 &&
            str !in STOPWORDS &&
            (str.length != 8 || !"\\d".toRegex().containsMatchIn(str)) &&
            !str.startsWith("topicid")

    /**
     * Example: "docs/intro.html#top" gives the last segment "intro.html#top", which becomes "intro
     * top". A trailing slash gives an empty result, and the text is not lowercased here.
     */
    fun getTextFromUrl(url: String): String =
        url
            .split("/").last()
            .replace("\\.html#?".toRegex(), " ")

    private fun List<String>.stem(): List<String> =
        mapTo(ArrayList(), stemmer::stem)
}
