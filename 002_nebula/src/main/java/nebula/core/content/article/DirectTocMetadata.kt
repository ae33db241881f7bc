package nebula.core.content.article

import nebula.core.content.article.tags.startingPage.section.SectionStartingPage

/**
 * Every value except the product-specific title is read once at construction, so later changes to
 * the article are not reflected here.
 */
class DirectTocMetadata(override val article: Article) : ArticleTocMetadata {

    /**
     * Returns the unique identifier of the article.
     */
    override val id: String = article.id

    /**
     * Returns the web file name of the article if available.
     */
    override val webFileName: String? = article.webName?.takeIf { it.isNotBlank() }

    /**
     * Returns the title of the article.
     */
    override val title: String? = article.root?.title

    /**
     * Indicates whether the article is a section starting page.
     */
    override val isSectionStartingPage: Boolean = article.root?.children?.any {
        // A missing root or child list counts as not being a section starting page.
        it is SectionStartingPage
    } ?: false

    /**
     * Returns a list of labels associated with the article.
     */
    override val labels: List<String> = article.getLabels()

    /**
     * Indicates whether the article is a library article.
     */
    override val isLibrary: Boolean = article.isLibrary

    /**
     * Returns the title of the article for a specified product.
     *
     * @param productId The identifier of the product.
     * @return The product-specific title of the article.
     */
    override fun title(productId: String?): String? = article.getTitleWithDependencies(productId)?.title()
}
