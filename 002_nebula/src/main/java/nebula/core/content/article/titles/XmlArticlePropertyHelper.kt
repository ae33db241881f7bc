/*
 * Chooses the manipulator for a named property of an XML-structured article. A plain lookup tries
 * a child tag with that name and no instance property, then an attribute on the root tag, and
 * otherwise falls back to an empty manipulator. An instance lookup needs a child tag whose
 * instance property contains the product.
 */
package nebula.core.content.article.titles

import nebula.core.content.article.Article

internal class XmlArticlePropertyHelper(private val article: Article) : ArticleProperties() {
    override fun findPropertyManipulator(name: String): ArticlePropertyManipulator {
        name.validatePropertyName()
        val tagProperty =
            article
                .root
                ?.childElementsAsList
                ?.find { it.elementName == name && !it.propertyNames.contains("instance") }
                ?.baseElement
        // Tags that carry an instance property are skipped here, so the shared value never comes
        // from a product-specific tag.
        if (tagProperty != null) return XmlTagManipulator(psi = tagProperty, name =  name, product = null, xmlBased = article.isXmlBased)
        val attrProperty = article.root?.baseElement?.getAttribute(name)
        if (attrProperty != null) return XmlAttributeManipulator(attrProperty)
        // A manipulator is returned even when nothing matches, so callers always get a non-null
        // result.
        return EmptyXmlAttributeManipulator(article, name)
    }

    override fun findInstanceSpecificPropertyManipulator(name: String, product: String): ArticlePropertyManipulator {
        name.validatePropertyName()
        val tagProperty = article.root
            ?.childElementsAsList
            ?.find { it.elementName == name && it.getProperty("instance")?.contains(product) == true  }
            ?.baseElement
        if (tagProperty != null) return XmlTagManipulator(psi = tagProperty, name =  name, product = product, xmlBased = article.isXmlBased)
        return EmptyXmlTagManipulator(article, name, product)
    }

}
