package nebula.core.model

import com.intellij.util.text.UniqueNameGenerator
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * Generates ids based on a seed string.
 */
interface IdGenerator {
    /**
     * Generate the id to be used for an element, given a seed (argument [src]).
     *
     * @param src seed or hint used to generate the id.
     * @return the id, based on [src].
     */
    fun generateId(src: String): String

    /**
     * Name associated with this generator, as resolved by [safeValueOf].
     */
    val name: String

    /**
     * Resolves a generator by its name, falling back to [DEFAULT].
     */
    companion object {
        @JvmStatic
        val DEFAULT = LowerCaseDashes

        /**
         * Null or any unknown name resolves to DEFAULT; RANDOM is not matched, so it falls back
         * too.
         */
        fun safeValueOf(name: String?): IdGenerator {
            return when (name) {
                LowerCaseDashes.name -> LowerCaseDashes
                UrlEncodePlus.name -> UrlEncodePlus
                UrlEncodePercent.name -> UrlEncodePercent
                LowerCaseDashesDotRemove.name -> LowerCaseDashesDotRemove
                LowerCaseDashesInternational.name -> LowerCaseDashesInternational
                else -> DEFAULT
            }
        }
    }

    data object LowerCaseDashes: IdGenerator {
        override val name = "LOWER_CASE_DASHES"

        /**
         * Lowercasing must come first, because the pattern only keeps a-z, so uppercase letters
         * would otherwise become dashes. "Hello, World!" gives "hello-world".
         */
        override fun generateId(src: String) = src.lowercase()
            .replacePattern(NOT_ASCII_ALPHANUMERIC_CHARACTERS, "-")
            .replacePattern(SEQUENTIAL_DASHES, "-")
            .replacePattern(LEADING_AND_TRAILING_DASHES, "")
    }

    data object UrlEncodePlus: IdGenerator {
        override val name = "URL_ENCODE_PLUS"

        override fun generateId(src: String) = URLEncoder.encode(src, StandardCharsets.UTF_8)
    }

    data object UrlEncodePercent: IdGenerator {
        override val name = "URL_ENCODE_PERCENT"

        /**
         * URLEncoder turns spaces into "+"; a literal "+" is already encoded as "%2B", so only
         * spaces become "%20" here.
         */
        override fun generateId(src: String) = URLEncoder.encode(src, StandardCharsets.UTF_8)
            .replace("+", "%20")
    }

    data object LowerCaseDashesDotRemove: IdGenerator {
        override val name = "LOWER_CASE_DASHES_DOT_REMOVE"

        /**
         * Separators are dropped before the dash step, so "v1.2/api" gives "v12api" instead of
         * "v1-2-api".
         */
        override fun generateId(src: String) = src.lowercase()
            .replacePattern(SEPARATORS, "")
            .replacePattern(NOT_ASCII_ALPHANUMERIC_CHARACTERS, "-")
            .replacePattern(SEQUENTIAL_DASHES, "-")
            .replacePattern(LEADING_AND_TRAILING_DASHES, "")
    }

    data object LowerCaseDashesInternational: IdGenerator {
        override val name = "LOWER_CASE_DASHES_INTERNATIONAL"

        /**
         * Keeps letters, digits and combining marks from any script, so accented and non-Latin ids
         * survive.
         */
        override fun generateId(src: String) = src.lowercase()
            .replacePattern(NOT_INTERNATIONAL_ALPHANUMERIC_CHARACTERS, "-")
            .replacePattern(SEQUENTIAL_DASHES, "-")
            .replacePattern(LEADING_AND_TRAILING_DASHES, "")
    }

    /**
     * Makes each id unique among the ids this generator has returned so far.
     */
    data object Random: IdGenerator {
        override val name = "RANDOM"
        private val usedIds = mutableSetOf<String>()

        private fun makeUnique(text: String) = UniqueNameGenerator.generateUniqueName(text, usedIds)

        /**
         * The set only grows and is never cleared, so the same seed gives "x", then a different
         * unique name on later calls for the life of the process.
         */
        override fun generateId(src: String) = makeUnique(src).also { id -> usedIds.add(id) }
    }
}
