/*
 * Base for looking up property manipulators by name, shared or per product instance.
 */
package nebula.core.content.article.titles

abstract class ArticleProperties {
    abstract fun findPropertyManipulator(name: String): ArticlePropertyManipulator
    abstract fun findInstanceSpecificPropertyManipulator(name: String, product: String): ArticlePropertyManipulator

    fun String.validatePropertyName() {
        // Letters and hyphens only; checked only when assertions are enabled.
        assert(all { it.isLetter() || it == '-' }) { "Property name is invalid." }
    }
}
