package nebula.core.content.article

import nebula.core.config.variables.ValueUtils

/**
 * @property [article] Current article.
 * @property [id] The ID of the topic.
 * @property [title] The title of the topic that is not related with a product.
 * @property [webFileName] The web name of the topic.
 * @property [isSectionStartingPage] Indicates whether the element is a starting page or not.
 * @property [labels] Gets a list of strings. An element can have labels, called topic labels. Topic labels are usually the names of the products that the topic is related to.
 * @property [isLibrary] Indicates whether the element is a library or not.
 */
interface ArticleTocMetadata {

    val article: Article

    val id: String

    val webFileName: String?

    val title: String?

    val isSectionStartingPage: Boolean

    val labels: List<String>

    val isLibrary: Boolean

    /**
     * Gets a string. Title of the element.
     *
     * @param [productId] Encapsulate ID of the product related with topic.
     * @return [String] Title of the element related with given product ID.
     */
    fun title(productId: String?): String?

    companion object {

        // Lazy so the regex compiles only on first use; matches shortcodes such as :smile: or
        // :a|b:.
        private val EMOJI_PATTERN = lazy { Regex(":[-a-zA-Z_0-9|]+:") }

        /**
         * Indicates whether the title from the topic's metadata
         * with indicated product ID can be used for Navigation panel.
         *
         * @param title [String] Title to be checked.
         */
        @JvmStatic
        fun titleFromMetadataCanBeUsed(title: String): Boolean {
            val hasVariableReferences = ValueUtils.hasVariableReferences(title)
            val hasEmoji = EMOJI_PATTERN.value.containsMatchIn(title)
            return !hasVariableReferences && !hasEmoji
        }
    }
}
