/*
 * Builds previous and next navigation links for a TOC element. Each one finds the neighbouring TOC
 * entry, then resolves that entry's HTML-escaped title and its web name. When there is no title,
 * it falls back to a localized message.
 */
@file:JvmName("NavigationLinkKt")

package nebula.core.compiler.renderer.templates.htmldsl

import nebula.core.compiler.GenerationInput
import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.config.product.TocElement
import nebula.util.i18n.NebulaBundle

fun GenerationInput.prevNavigationLink(tocElement: TocElement): NavigationLink? {
    val prevToc = this.findPrevToc(tocElement) ?: return null
    return findWebNameAndTitle(prevToc, NebulaBundle.message("render.previous.article"))
}

fun GenerationInput.nextNavigationLink(tocElement: TocElement): NavigationLink? {
    val prevToc = this.findNextToc(tocElement) ?: return null
    return findWebNameAndTitle(prevToc, NebulaBundle.message("render.next.article"))
}

private fun GenerationInput.findWebNameAndTitle(tocElement: TocElement,
                                                titleIfEmpty: String): NavigationLink? {
    val title = with(GenerationInput) { getTitleForRendering(tocElement) }?.let { ArticleRenderUtils.escapeHtml(it) }
    val webName = with(GenerationInput) { findWebName(tocElement) }
    // A link is dropped only when both the title and the web name are missing. A missing web name
    // alone still gives a link, with a null href.
    if (title == null && webName == null) return null
    return NavigationLink(webName, title ?: titleIfEmpty)
}
