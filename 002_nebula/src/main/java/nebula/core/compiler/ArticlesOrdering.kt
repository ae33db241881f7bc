/*
 * Gives each article links to its neighbours in a reading order, as a ref holding a web name and
 * an escaped title. UNORDERED never reports a neighbour. ByListOfTocElements maps an article to
 * its TOC element through the generation input, steps one place in the given list, then maps that
 * element back to an article.
 */
package nebula.core.compiler

import kotlin.jvm.JvmField
import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.config.product.TocElement
import nebula.core.content.article.Article

interface ArticlesOrdering {

    fun nextArticle(article: Article): RefToArticle?

    fun prevArticle(article: Article): RefToArticle?

    data class RefToArticle(

            val href: String?,

            val title: String?

    );

    companion object {

        @JvmField
        val UNORDERED: ArticlesOrdering = object : ArticlesOrdering {
            override fun nextArticle(article: Article): RefToArticle? {
                return null
            }

            override fun prevArticle(article: Article): RefToArticle? {
                return null
            }
        }

    }

    class ByListOfTocElements(private val input: GenerationInput, private val tocs: List<TocElement>) :
            ArticlesOrdering {


        /**
         * Position of each TOC element in tocs; if an element appears twice, the later index wins
         * because put overwrites the earlier one.
         */
        private val myIndexes: Map<TocElement, Int> = buildMap {
            tocs.forEachIndexed { idx, next ->
                put(next, idx)
            }
        };


        override fun nextArticle(article: Article): RefToArticle? {
            val toc = findTocElement(article) ?: return null;
            val tocIndex = myIndexes[toc] ?: return null;
            // At the last element getOrNull returns null, so the last article has no next; for a
            // 3-element list, index 2 looks up 3 and stops.
            val tocNext = tocs.getOrNull(tocIndex + 1) ?: return null;
            val articleNext = findArticle(tocNext) ?: return null;
            return articleNext.asRefToArticle();
        }


        override fun prevArticle(article: Article): RefToArticle? {
            val toc = findTocElement(article) ?: return null;
            val tocIndex = myIndexes[toc] ?: return null;
            // At index 0 this asks for -1, which getOrNull turns into null, so the first article
            // has no previous.
            val tocPrev = tocs.getOrNull(tocIndex - 1) ?: return null;
            val articlePrev = findArticle(tocPrev) ?: return null;
            return articlePrev.asRefToArticle();
        }

        private fun Article.asRefToArticle(): RefToArticle {
            return RefToArticle(input.findWebName(id), safeTitle(this));
        }

        private fun findTocElement(article: Article): TocElement? {
            return input.findAssociatedTocElement(article);
        }

        private fun findArticle(toc: TocElement): Article? {
            return input.findAssociatedArticle(toc);
        }

        companion object {

            /**
             * Escapes the root title for HTML; an article without a root passes null to
             * escapeHtml.
             */
            private fun safeTitle(article: Article): String? {
                return ArticleRenderUtils.escapeHtml(article.root?.title)
            }
        }

    }

}
