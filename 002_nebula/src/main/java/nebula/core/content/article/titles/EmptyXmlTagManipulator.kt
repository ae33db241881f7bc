/*
 * Stands in when an article has no tag for the property: reading yields the root XML tag (or
 * null), deletion does nothing, and setting a value appends a new sub-tag to the root.
 */
package nebula.core.content.article.titles

import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag
import kotlin.collections.emptyMap
import kotlin.collections.mapOf
import nebula.core.content.article.Article
import nebula.util.createSubTag

class EmptyXmlTagManipulator(private val article: Article, private val name: String, private val product: String?): ArticlePropertyManipulator {
    override val psi: PsiElement?
        get() = article.root?.baseElement as? XmlTag

    override fun delete() {}

    override fun setValue(value: String) {
        article.root?.baseElement?.let {
            // A non-null product becomes an instance attribute on the new tag, and a null product
            // adds no attributes.
            it.addSubTag(it.createSubTag(name, value, product?.let { mapOf("instance" to product) } ?: emptyMap()), true)
        }
    }
}
