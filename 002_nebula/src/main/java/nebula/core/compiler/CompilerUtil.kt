/*
 * Finds an article by id among a tag element's origins, trying the product's TOC entry for that
 * topic first.
 */
package nebula.core.compiler

import nebula.core.content.article.Article
import nebula.core.model.ModelTagElement

fun articleFromOrigin(tagElement: ModelTagElement, id: String): Article? {
    return findArticleUsingLocalToc(tagElement, id) ?: tagElement.searchInOrigins { m -> m.findArticle(id) }
}

private fun findArticleUsingLocalToc(from: ModelTagElement, id: String): Article? {
    // A missing product or TOC entry returns null, so articleFromOrigin falls back to searching
    // the element's own origins.
    val product = from.module.solution.getProductById(from.productKey) ?: return null
    val tocEl = product.findTocByTopic(id) ?: return null
    return tocEl.searchInOrigins { m -> m.findArticle(id) }
}
