/*
 * Builds TOC metadata for an article, preferring Markdown metadata and falling back to direct
 * metadata.
 */
@file:JvmName("ArticleTocMetadataKt")

package nebula.core.content.article

fun Article.createTocMetadata(): ArticleTocMetadata =
    MarkdownTocMetadata.createMarkdownMetadata(this) ?: DirectTocMetadata(this)
