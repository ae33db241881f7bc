/*
 * Exposes the articles and table-of-contents elements a generation run works from, with lookups
 * between them and their metadata. An instance is attached to a ProductProfile as user data by
 * storeInProduct and read back by findGenerationInput, which returns null until that store has
 * happened. Title helpers resolve a TOC element's text in a fixed order: its local TOC title, then
 * a metadata title (product-specific before generic) accepted by titleFromMetadataCanBeUsed, then
 * the title of the linked article's root. Lookups from a TOC element go through its topic id and
 * give null when it has no topic.
 */
package nebula.core.compiler

import com.intellij.openapi.util.Key
import kotlin.jvm.JvmStatic
import nebula.core.config.product.ProductProfile
import nebula.core.config.product.TocElement
import nebula.core.content.article.Article
import nebula.core.content.article.ArticleTocMetadata

interface GenerationInput : ArticleWebNames {
    val articles: List<Article>
    val tocElementsWithArticles: List<TocElement>
    fun findArticleForId(articleId: String): Article?
    fun findAssociatedTocElement(article: Article): TocElement?
    fun findAssociatedArticle(tocElement: TocElement): Article?
    fun findPrevToc(toc: TocElement): TocElement?
    fun findNextToc(toc: TocElement): TocElement?
    val metadata: Map<TocElement, ArticleTocMetadata>
    val productHardcodedLabels: Set<String>
    val productId: String?

    val tocProblems: List<RuntimeProblem>
    /**
     * Implementations that do not override this report UNORDERED.
     */
    val ordering: ArticlesOrdering get() = ArticlesOrdering.UNORDERED
    val isForPreview: Boolean

    fun setIsPreview(forPreview: Boolean)

    val articleWebNames: ArticleWebNames

    companion object {

        private val KEY_GENERATION_INPUT = Key.create<GenerationInput>("nebula.core.compiler.GenerationInput")

        @JvmStatic
        fun GenerationInput.storeInProduct(product: ProductProfile) {
            // There is one key per product, so a later store replaces the earlier input.
            product.putUserData(KEY_GENERATION_INPUT, this)
        }

        @JvmStatic
        fun ProductProfile.findGenerationInput(): GenerationInput? {
            return getUserData(KEY_GENERATION_INPUT)
        }

        @JvmStatic
        fun GenerationInput.getTitleForTOC(tocElement: TocElement): String? {
            return tocElement.localTocSpecificTitle ?: getTitleForRendering(tocElement)
        }

        @JvmStatic
        fun GenerationInput.getTitleForRendering(tocElement: TocElement): String? {
            // A metadata title rejected by titleFromMetadataCanBeUsed is dropped, so the article
            // root title is used instead.
            val metadata = findMetadata(tocElement)?.effectiveTitle(this)?.takeIf { ArticleTocMetadata.titleFromMetadataCanBeUsed(it) }
            return metadata ?: findArticle(tocElement)?.root?.title
        }

        // Product-specific title first, then the generic one
        private fun ArticleTocMetadata.effectiveTitle(generationInput: GenerationInput): String? {
            return title(generationInput.productId) ?: title
        }

        @JvmStatic
        fun GenerationInput.findWebName(tocElement: TocElement): String? {
            return tocElement.topic?.let { findWebName(it) }
        }

    }
}

internal fun GenerationInput.findArticle(tocElement: TocElement): Article? {
    return tocElement.topic?.let { findArticleForId(it) }
}

private fun GenerationInput.findMetadata(tocElement: TocElement): ArticleTocMetadata? {
    return metadata[tocElement]
}
