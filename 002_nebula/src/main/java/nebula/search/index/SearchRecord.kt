/*
 * Read-only view of one searchable entry: display texts, URL, topic Article, product profile and
 * labels.
 */
package nebula.search.index

import nebula.core.config.product.ProductProfile
import nebula.core.content.article.Article

interface SearchRecord {
    val title: String
    val subtitle: String?
    val primaryLabel: String?
    val content: String
    val url: String
    val topic: Article
    val instance: ProductProfile
    val secondaryLabels: Set<String>
}
