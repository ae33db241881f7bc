package nebula.core.content.article

import com.intellij.writerside.nebula.markdown.TransformedMarkdown
import nebula.core.content.article.tags.CommercialLabelHolder
import nebula.util.fastReadActionIfNeeded

class MarkdownTocMetadata(
  val transformedMarkdown: TransformedMarkdown,
  override val article: Article,
) : ArticleTocMetadata {

  /**
   * Returns a unique string identifier for the table of content metadata.
   */
  override val id: String
    get() = transformedMarkdown.markdownTopicId

  /**
   * Returns the title of the content.
   */
  override val title: String?
    get() = title(null)

  /**
   * Returns the title of the element for a specified product or null if no title is available.
   *
   * @param productId the identifier of the product for which the title is retrieved; may be null.
   */
  override fun title(productId: String?): String? {
    return transformedMarkdown.metadata.title(productId)
  }

  /**
   * Lazily returns the article's web name if the original markdown text contains
   * a "<web-file-name" tag; otherwise, returns null.
   */
  override val webFileName: String? by lazy {
    // Scanning the raw text first avoids calling getWebName for Markdown that cannot declare a web
    // file name.
    if (transformedMarkdown.originalText.contains("<web-file-name")) article.getWebName() else null
  }

  /**
   * Indicates whether the Markdown content represents a section starting page.
   * Always false for Markdown content.
   */
  override val isSectionStartingPage = false

  /**
   * Retrieves the list of labels associated with the Markdown content.
   *
   * Labels are retrieved from the `article` object. If the Markdown text
   * is known to have no availability labels, it returns an empty list.
   */
  override val labels: List<String> by lazy {
    // A cheap text check on the original Markdown can skip reading labels from the article
    // entirely.
    when (CommercialLabelHolder.isKnownWithoutAvailability(transformedMarkdown.originalText)) {
      true -> listOf()
      // Label reading may need a read action; the non-null assertion assumes the wrapper returns
      // the block's result.
      false -> fastReadActionIfNeeded {
        article.getLabels()
      }
    }!!
  }

  /**
   * Indicates whether the article is a library article.
   */
  override val isLibrary: Boolean = transformedMarkdown.metadata.isLibrary

  companion object {
    fun createMarkdownMetadata(article: Article): MarkdownTocMetadata? {
      // Returns null when the article has no Markdown file.
      val markdownFile = article.getMarkdownPsiFile() ?: return null
      return MarkdownTocMetadata(
        with(TransformedMarkdown) { article.getHelpModule().transformToTopicXml(markdownFile, true) },
        article
      )
    }
  }
}
