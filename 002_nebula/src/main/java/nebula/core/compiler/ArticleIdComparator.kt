/*
 * Orders any items by their article id, casting both arguments to Article.
 */
package nebula.core.compiler

import java.util.Comparator

import nebula.core.content.article.Article

class ArticleIdComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Article).id, (b as Article).id)
}
